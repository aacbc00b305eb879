/**
 * 游戏中用到的字符串常量集中定义。
 */
public final class GameStrings {

    // 图片后缀、zd后缀
    public static String imageSuffix = ".png";
    /**
     * Like every field in this class, it is public static but not final, so it can be reassigned
     * at runtime and is not a compile-time constant.
     */
    public static String zdSuffix = ".zd";
    public static String imageNullMessage = "there is a img is null";

    public static String zdReadErrorMessage = "read zd erro!";

    // 计费/支付相关提示
    public static String smsSentCreditNotice = "发送过关短信，每条1元人民币!";
    /**
     * Chinese payment-failure text, split by \n into lines: the user is not on the named carrier,
     * the phone card has expired, the balance is too low, or some other reason, followed by thanks
     * for supporting the game.
     */
    public static String paymentFailedDetails = "付款失败：\n1、非中国移动用户\n2、电话卡已过期\n3、余额不足\n4、其它。\n谢谢您对本游戏的支持。";
    /**
     * Chinese for "user cancelled sending: thanks for supporting the game".
     */
    public static String userCancelledSmsMessage = "用户取消发送：谢谢您对本游戏的支持!";
    /**
     * Chinese notice that a revival SMS costs 1.5 yuan and gives 3 lives.
     */
    public static String smsRecoveryMessage = "发送复活短信，每条1.5元人民币，并获得3条命！";
    /**
     * Chinese for "send failed".
     */
    public static String sendFailedMessage = "发送失败";
    public static String dotText = ".";
    /**
     * Holds the same text as dotText and dotTextB in separate fields, so changing one leaves the
     * others unchanged.
     */
    public static String dotTextAlt = ".";

    /**
     * Ends in '=' so a value appended directly forms a key=value pair, such as "GameSubState="
     * followed by the value.
     */
    public static String gameSubStateKey = "GameSubState=";
    public static String storyBackgroundText = "the background of the game:4 divine utensils of jelly kingdom was stolen by gluttonous Xiaojie,  this is related to the survival of the entire kingdom!";
    /**
     * \n separates the help lines, and the numbers name keypad keys, as in controlsHelpText and
     * itemHelpText.
     */
    public static String helpIntroText = "For the Kingdom, Our Prince Jelly decieds to embark on a journey to find the utensils \n Help for handle：\n4/left key\n move towards left\n6/right key\n move towards right\n";
    public static String controlsHelpText = " #  jump\n  5  hit(keep press get more power)\n  0  kick\n  2up arrow  climp up\n  8/down arrow  crawl\n";
    public static String itemHelpText = "property instruction：\n Appley：\n  apple：recover health，raise health limit\n  strawberry ：raise attack \n  banana：raise dps\n";
    /**
     * Publisher description with a website and a support email address written into the text.
     */
    public static String companyInfoText = "Playwave is a professional company which deals in mobile games and other mobile products, you can find the best and cheapest games here which can make your game experience much more wonderful, each game is selected carefully by our professional staffs in order to make you satisfied. If you have any questions or suggestions, please login our website www.playwave.example to find the answers or email us at support@playwave.example, we will be always there and waiting for you!";

    // 资源文件
    public static String musicPath = "/music.mid";
    public static String blankTextA = "";
    public static String blankTextB = "";
    public static String blankTextC = "";
    public static String blankTextD = "";
    public static String blankTextE = "";
    public static String updownImagePath = "/updown.png";
    public static String blankTextF = "";
    public static String blankTextG = "";
    public static String blankTextH = "";
    public static String backLabel = "back";
    /**
     * MIME type for MIDI audio, matching the .mid extension of the music path.
     */
    public static String midiMimeType = "audio/midi";
    /**
     * Same text as the Mobile Media API VolumeControl interface name; volumeControlName and
     * volumeControlLabel repeat it.
     */
    public static String volumeControlType = "VolumeControl";
    public static String rightleftImagePath = "/rightleft.png";
    public static String voiceSettingLabel = "voice setting";
    public static String openLabel = "open";
    public static String closeLabel = "close";
    public static String volumeSettingLabel = "volume setting";
    public static String blankTextI = "";
    public static String backLabelAlt = "back";
    public static String volumeControlName = "VolumeControl";
    public static String volumeControlLabel = "VolumeControl";
    public static String blankTextJ = "";
    public static String tipEscapeText = "So surprised you have been here, but if you want to catch me, pass the tree monster first! See you!";
    public static String tipLoseText = "hei! i lose this time, but i will come back again!";
    /**
     * The story intro runs across storyIntroA to storyIntroH in reading order.
     */
    public static String storyIntroA = "Jason is a greedy boy, he like to find any delicious food. he has a dream is find the jelly kindom";
    public static String storyIntroB = "it's said there are so many delicious jelly. when he thinks about that, he is full of greed.";
    public static String storyIntroC = "One day，he found the jelly kindom at a islet. But the jelly people have the magic weapon,";
    public static String storyIntroD = "it make them hava strong health and power. Jason is fail to eat the dream of jelly.";
    public static String storyIntroE = "Otherwise Jason is not a boy accept fail, he steals the four magic weapons at night, it's dangerous for every people in jelly kindom!";
    public static String storyIntroF = "lose the four magic weapon will make the jelly people become soft and weak, if the weapon can't get back in four days,";
    public static String storyIntroG = "they must be eated one day.";
    public static String storyIntroH = "Our brave hero jelly prince will find the weapon for the whole kindom";
    /**
     * Chinese full-width periods forming an ellipsis.
     */
    public static String ellipsisText = "。。。";
    public static String blankTextK = "";
    /**
     * levelPrefix and levelSuffix wrap a level number: "第" + 3 + "关" reads as "level 3" in
     * Chinese.
     */
    public static String levelPrefix = "第";
    public static String levelSuffix = "关";
    public static String blankTextL = "";
    /**
     * Chinese for "continue".
     */
    public static String continueLabel = "继续";
    public static String lostLabel = "Lost";
    public static String winLabel = "Win！！！";
    public static String welcomeHintText = "Welcome enter unique kingdom game, skip game course please press left soft key!";
    public static String moveHintText = "Press 4,6 move left or right";
    public static String jumpHintText = "Good! press # key can jump";
    public static String climbHintText = "when you press 8 key, can make role climb on the land";
    public static String vineHintText = "press 2 or up arrow take the vine";
    public static String vineJumpHintText = "press # key can jump from the vine";
    public static String doubleJumpHintText = "take the thoes you can double jump";
    public static String toolHintText = "this machine is a useful tool, try please!";
    public static String blankTextM = "";
    public static String blankTextN = "";
    public static String coLabel = "co";
    public static String xCoordLabel = "x=";
    /**
     * The leading space makes "x=" + 10 + " y=" + 20 read as "x=10 y=20"; the Alt pair repeats
     * both labels.
     */
    public static String yCoordLabel = " y=";
    public static String xCoordLabelAlt = "x=";
    public static String yCoordLabelAlt = " y=";
    public static String finishedText = "finish!";
    public static String blankTextO = "";
    public static String blankTextP = "";
    public static String gameRecordName = "yy.game";
    /**
     * Same text as gameRecordName, kept in its own field.
     */
    public static String gameRecordNameCopy = "yy.game";
    /**
     * Chinese for "no saved game".
     */
    public static String noSaveText = "没有存档";
    public static String enemyTimeLabel = "enimytime=";
    public static String exeDebugText = "here is exe!";
    /**
     * Chinese label meaning "level-pass SMS".
     */
    public static String passLevelSmsLabel = "过关短信";
    public static String loadCaErrorText = "load ca erro!";
    public static String blankTextX = "";
    public static String blankTextY = "";
    /**
     * Chinese label meaning "revival SMS".
     */
    public static String recoverSmsLabel = "复活短信";
    public static String scoreLabel = "Score:";
    public static String attackLabel = "Attack:";
    public static String blankTextQ = "";
    public static String blankTextR = "";
    /**
     * The Chinese character for "you".
     */
    public static String youChar = "你";
    /**
     * logo1Path, loadPath, load2Path and logo2Path appear again further down as the Alt fields
     * with the same values.
     */
    public static String logo1Path = "/logo1.png";
    public static String loadPath = "/load.png";
    public static String load2Path = "/load2.png";
    public static String logo2Path = "/logo2.png";
    public static String blankTextS = "";
    public static String returnLabel = "return";
    public static String helpLabel = "help";
    public static String settingLabel = "setting";
    public static String backToMenuLabel = "back to menu";
    public static String returnLabelAlt = "return";
    public static String helpLabelAlt = "help";
    public static String settingLabelAlt = "setting";
    public static String backToMenuLabelAlt = "back to menu";
    public static String skipLabel = "skip";
    public static String okLabel = "ok";
    public static String backLabelB = "back";
    public static String mapLabel = "map";
    public static String loadMapErrorText = "load map have problem!";
    public static String blankTextT = "";
    public static String blankTextU = "";
    public static String numImagePath = "/num.png";
    public static String enemyAnimPath = "/e.ac";
    public static String bossTreeAnimPath = "/ebosstree.ac";
    public static String lodingText = "loding";
    public static String dotTextB = ".";
    public static String loadImgErrorText = "load img erro!";
    public static String blankTextV = "";
    public static String blankTextW = "";
    public static String bg0Path = "/bg0.png";
    public static String bg1Path = "/bg1.png";
    public static String bgTreePath = "/bgtree.png";
    public static String bigBoxPath = "/bigbox.png";
    public static String bossPath = "/boss.png";
    public static String bossHeadPath = "/bosshead.png";
    public static String buttonPath = "/button.png";
    public static String cloudPath = "/cloud.png";
    public static String e0Path = "/e0.png";
    public static String e1Path = "/e1.png";
    public static String e2Path = "/e2.png";
    public static String e3Path = "/e3.png";
    public static String eTreePath = "/etree.png";
    public static String framePath = "/frame.png";
    public static String icoPath = "/ico.png";
    public static String introPath = "/intro.png";
    public static String loadPathAlt = "/load.png";
    public static String load2PathAlt = "/load2.png";
    public static String logo1PathAlt = "/logo1.png";
    public static String logo2PathAlt = "/logo2.png";
    public static String machinePath = "/machine.png";
    public static String mapPath = "/map.png";
    public static String mapItemPath = "/mapitem.png";
    /**
     * Four images numbered 0 to 3 inside the menglong folder.
     */
    public static String mengPath0 = "/menglong/meng_0.png";
    public static String mengPath1 = "/menglong/meng_1.png";
    public static String mengPath2 = "/menglong/meng_2.png";
    public static String mengPath3 = "/menglong/meng_3.png";
    public static String menuPath = "/menu.png";
    public static String menubarPath = "/menubar.png";
    public static String numPathAlt = "/num.png";
    public static String rightleftPathAlt = "/rightleft.png";
    public static String rolePath = "/role.png";
    public static String statusPath = "/status.png";
    public static String strongPath = "/strong.png";
    public static String tipFramePath = "/tipframe.png";
    public static String titlePath = "/title.png";
    public static String titleNamePath = "/titlename.png";
    public static String updownPathAlt = "/updown.png";
    public static String numericCodeA = "66550";
    public static String numericCodeB = "6655328";
    /**
     * Chinese for "possible causes are as follows:"; the next five fields list them: not on the
     * named carrier, phone card expired, low balance, weak phone signal, other.
     */
    public static String causeIntroText = "原因可能如下:";
    public static String notChinaText = "并非中国移动用户";
    public static String cardExpiredText = "电话卡已经过期";
    public static String lowBalanceText = "余额不足";
    public static String phoneSignalText = "手机信号不够";
    public static String otherText = "其它";
    // 记录/短信相关
    public static String recordPath = "/w.w";
    public static String smsServiceCodeA = "YXG";
    public static String smsServiceCodeW = "W";
    public static String smsServiceCodePS = "PS";
    public static String smsServiceCodePM = "PM";
    public static String smsServiceCodeFile = "YXNOFILEPM";
    /**
     * Scheme the Java ME Wireless Messaging API uses in SMS addresses, with the number following
     * it.
     */
    public static String smsUrlPrefix = "sms://";
    /**
     * Both messages end in ": " so a caught exception's text can follow directly.
     */
    public static String sendCaughtMessage = "Send caught: ";
    public static String closeConnectionMessage = "Closing connection caught: ";
}
