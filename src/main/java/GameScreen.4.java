import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen canvas that also runs the frame loop. Effect state sits in parallel arrays of 20
 * slots that share one index.
 */
public final class GameScreen extends FullCanvas implements Runnable{

	public static int screenWidth;

    public static int screenHeight;
    private boolean dialogOpen;

    private boolean effectsActive;

    private String appName;

    private long lastFrameTime;
    private static boolean soundOn;
    private String dialogText;

    private int levelIndex;
    private int lives;

    private int buffer[];

    // 输入的键值

    private int pendingKey;

    // 执行睡眠动作,约每70毫秒重绘一帧
    public final void run() {
        // -1 matches neither 0 nor 1, the values the back-key handlers test, so no menu branch
        // fires until something sets these.
        screenState = -1;
        cursorX = -1;

        while (soundOn) {
            try {
                repaint();
                serviceRepaints();
                // Sleeps only what is left of a 70 ms frame. If painting took 25 ms the thread
                // sleeps 45 ms. lastFrameTime is taken after the sleep, so the next delay
                // subtracts just the paint time.
                frameDelay = 70 - (System.currentTimeMillis() - lastFrameTime);
                if (frameDelay <= 0) {
                    // Even an overrun frame sleeps 2 ms, so the loop always yields.
                    frameDelay = 2;
                }
                Thread.sleep(frameDelay);
                lastFrameTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
        // The loop ends only when soundOn turns false. The MIDlet is then destroyed if an instance
        // is registered.
        if (Normal.instance != null) {
            Normal.instance.destroyApp(true);
        }
    }
    // 帧延时
    private long frameDelay;

    private int energy2;
    /**
     * A message page holds energy rows of charsPerRow characters. A levelIndex other than -1 also
     * draws sprite 5 in the lower right corner.
     */
    private void showMessage(String text, int levelIndex, int energy, int charsPerRow, int messageY, boolean isBoss)
    {
        dialogText = text;
        this.levelIndex = levelIndex;
        energy2 = energy;
        angle = 4;
        this.messageY = messageY;
        hasTitleBar = false;
        this.charsPerRow = charsPerRow;
        dialogOpen = true;
    }

    /**
     * Title dialogs always page 2 rows of 9 characters, 18 per page, at messageY 4 under the title
     * bar sprite, with no corner sprite.
     */
    private void showTitle(String text, int energy, int levelIndex, int charsPerRow, int angle,
                             int reserved, boolean isBoss)
    {
        dialogText = text;
        this.levelIndex = -1;
        this.energy2 = 2;
        this.angle = angle;
        this.messageY = 4;
        hasTitleBar = true;
        this.charsPerRow = 9;
        dialogOpen = true;
    }

    private boolean hasTitleBar;

    private int charsPerRow;

    private int cameraX;

    private boolean gameOver;

    private int angle;

    private int messageY;

    private int cursorX;

    private int screenState;

    // 分页绘制对话文字,翻页结束时返回true
    private boolean drawDialog(Graphics graphics, int x, int y, int color)
    {
        // Here lives is the page number. Page p starts at p * rows * charsPerRow, so with 4 rows
        // of 7, page 2 starts at character 56.
        int indexInLine = 0;
        String blankTextB= GameStrings.blankTextB;

        int lineHeight = eventCount + 4;
        int energy = this.energy2;
        int k = charsPerRow;

        if (hasTitleBar && sprites[13] != null)
        {
            sprites[13].draw(graphics, (screenWidth - sprites[13].getWidth()) / 2, 2);
        }
        if (levelIndex != -1 && sprites[5] != null)
        {
            sprites[5].draw(graphics, screenWidth - 65, screenHeight - 65);
        }

        resetClip(graphics);

        graphics.setColor(color);

        if (hasTitleBar)
        {
            graphics.setColor(3342489);
            // Rows under a title bar sit 3 px closer together.
            lineHeight = eventCount + 1;
        }
        int i = lives * energy * k;

        // A new row starts once i passes the page start plus charsPerRow * (row + 1). The growing
        // row string is redrawn after each added character, so the last draw of each row is the
        // complete one.
        for (; (i < dialogText.length()) && (i - (lives * energy * k) < energy * k); i++)
        {
            if (i < lives * energy * k + k + k * indexInLine){
                String line = blankTextB;
                blankTextB = new StringBuffer(String.valueOf(line)).append(dialogText.charAt(i)).toString();
            }else{
                String line = GameStrings.blankTextC;
                indexInLine++;
                blankTextB = new StringBuffer(String.valueOf(line)).append(dialogText.charAt(i)).toString();
            }
            graphics.drawString(blankTextB, x, y + lineHeight * indexInLine, 20);
        }

        switch (pendingKey)
        {
            case -5:
            case -6:
            case 32:
            case 53:
                // Confirm keys turn the page while another page has text. Past the last page the
                // dialog closes and true is returned.
                if ((lives + 1) * energy * k < dialogText.length())
                {
                    lives += 1;
                    break;
                }

                lives = 0;
                dialogOpen = false;
                dialogText = GameStrings.blankTextD;
                // 8888 marks the key as consumed, so one press acts on one frame only.
                pendingKey = 8888;
                return true;
            case 16:
                // Key 16 steps back a page, never below the first.
                lives -= 1;
                if (lives < 0)
                    lives = 0;
                break;
        }


        // Key -7 closes the dialog only while some effect is running. Unlike finishing the text,
        // this path returns false.
        if (effectsActive && (pendingKey == -7))
        {
            clearKeyFlags();
            dialogText = GameStrings.blankTextA;
            levelIndex = -1;
            lives = 0;
            dialogOpen = false;
        }
        pendingKey = 8888;

        return false;
    }

    // 可上下卷动的文字页面
    private void drawScrollableText(Graphics g, String text)
    {
        // frameCount is the index of the first visible line. Lines above it, and lines from
        // frameCount + visibleLines on, are laid out but not drawn.
        String line = GameStrings.blankTextE;
        int lineIndex = 0;
        int lineWidth = 0;

        int length = text.length();
        int lineHeight = eventCount + 4;
        // For example, a 208 px screen with 16 px rows shows (208 - 50) / 16 = 9 lines.
        int visibleLines = (screenHeight - 50) / lineHeight;
        resetClip(g);
        g.setColor(0xADEFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        if (player == null)
        {
            try {
                player = new SpriteImage(GameStrings.updownImagePath);
            } catch (Exception _ex)
            {
            }
        }

        for (int i = 0; i < length; i++)
        {

            // Width is checked before a character is added, so a line can run one character past
            // screenWidth - 16. The character that finds it full starts the next line.
            if (lineWidth < screenWidth - 16)
            {
                if (text.charAt(i) == '\n'){
                    if ((lineIndex < frameCount + visibleLines) && (lineIndex >= frameCount)) {
                        g.drawString(line, 4, 16 + lineIndex * lineHeight - frameCount * lineHeight, 20);
                    }
                    lineIndex++;

                    line = GameStrings.blankTextF;
                    lineWidth = 0;
                }else{
                    line = new StringBuffer(String.valueOf(line)).append(text.charAt(i)).toString();
                    lineWidth = g.getFont().stringWidth(line);
                }
            }else{
                if ((lineIndex >= frameCount + visibleLines) || (lineIndex < frameCount)) {

                }else{
                    g.drawString(line, 4, 16 + lineIndex * lineHeight - frameCount * lineHeight, 20);
                }
                lineWidth = 0;
                lineIndex++;

                line = GameStrings.blankTextG;
                line = new StringBuffer(String.valueOf(line)).append(text.charAt(i)).toString();

            }

        }

        // The last line has no newline to flush it, so it is drawn here.
        if ((lineIndex < frameCount + visibleLines) && (lineIndex >= frameCount))
        {
            g.drawString(line, 4, 16 + lineIndex * lineHeight - frameCount * lineHeight, 20);
        }


        // The updown image holds two 11x7 arrows. Rows 7-13 give the top marker, shown once
        // scrolled. Rows 0-6 give the bottom marker.
        if (frameCount > 0)
        {
            player.setRegion(0, 7, 11, 7);
            player.draw(g, screenWidth / 2 - 5, 2);
        }

        // lineIndex + 1 is the line count. The lower arrow shows while lines remain below the
        // view.
        if (frameCount + visibleLines < lineIndex + 1)
        {
            player.setRegion(0, 0, 11, 7);
            player.draw(g, screenWidth / 2 - 5, screenHeight - 2 - 7);
        }

        drawSoftKeys(g, GameStrings.blankTextH, GameStrings.backLabel);

        switch (pendingKey)
        {
            case -7:
                // Back always resets the scroll, so the page reopens at the top.
                if (screenState == 0)
                {
                    cursorX = 0;
                    frameCount = 0;
                } else if (screenState == 1)
                {
                    cursorX = 1;
                }
                frameCount = 0;
                break;
            case 16:
                frameCount -= 1;
                if (frameCount < 0)
                    frameCount = 0;
                break;
            case 32:
                // Scrolling down needs more lines than fit. It stops when the last line reaches
                // the bottom row, at most lineIndex + 1 - visibleLines.
                if (lineIndex >= visibleLines)
                {
                    frameCount += 1;
                    if (frameCount + visibleLines > lineIndex + 1){
                        frameCount = lineIndex + 1 - visibleLines;
                    }

                }
        }

        pendingKey = 8888;
    }

    private void startMusic()
    {
        // Starts only while music is enabled. A failing or absent player is ignored because every
        // exception is swallowed.
        if (musicPlaying){
            try{
                musicPlayer.start();

            }catch (Exception _ex){
            }

        }
    }

    private void stopMusic()
    {
        try{
            // Runs whatever musicPlaying says. Errors are swallowed as in startMusic.
            musicPlayer.stop();

        }catch (Exception _ex){
        }
    }

    // 在选项两侧绘制左右箭头
    private void drawSlider(Graphics graphics, int x, int y, int width){
        // Loaded on first use. If loading fails, arrowImage stays null and the load is tried again
        // on the next call.
        if (arrowImage == null)
            try {
                arrowImage = Image.createImage(GameStrings.rightleftImagePath);
            } catch (Exception _ex)
            {
            }

        // The image holds two 5x9 arrows stacked. The clip shows the top one left of the option.
        // Drawing the image 9 px higher shows the bottom one on the right.
        graphics.setClip(x - width / 2 - 5, y - 4, 5, 9);
        graphics.drawImage(arrowImage, x - width / 2 - 5, y - 4, 20);
        graphics.setClip(x + width / 2, y - 4, 5, 9);
        graphics.drawImage(arrowImage, x + width / 2, y - 4 - 9, 20);
        resetClip(graphics);
    }
    private Image arrowImage;

    private boolean musicPlaying;



    private void drawOptionsMenu(Graphics graphics)
    {
        int i = screenWidth >> 1;
        resetClip(graphics);
        // animTick cycles 0..5. The selected row's arrows show on ticks 0-3: on for 4 frames, off
        // for 2.
        animTick = (byte) (++animTick % 6);
        graphics.setColor(11399167);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        drawLabel(graphics, sprites[28], i, 40, GameStrings.voiceSettingLabel, 0, 17);
        // cameraY is the selected row: 0 for sound on/off, 1 for volume.
        if ((animTick < 4) && (cameraY == 0)){
            drawSlider(graphics, i, 70, 50);
        }

        if(musicPlaying){
            graphics.drawString(GameStrings.openLabel, i, 65, 17);

        }else{
            graphics.drawString(GameStrings.closeLabel, i, 65, 17);

        }

        drawLabel(graphics, sprites[28], i, 90, GameStrings.volumeSettingLabel, 0, 17);
        if ((animTick < 4) && (cameraY == 1)){
            drawSlider(graphics, i, 130, 90);
        }

        int m = (screenWidth - 50) / 2;
        int k = 120;

        // 音量条
        for (int j = 0; j < cameraX / 10; j++){

            // One bar per 10 volume steps. Bar j is 2j px tall, 3 px wide and 5 px from the last,
            // bottom-aligned at y 140, so bar 0 has no height. At cameraX 98, bars 0..8 are drawn
            // and the tallest is 16 px. Colour rises by 10000 per bar.
            int midColor = 730917 + j * 10000;
            graphics.setColor(midColor);
            graphics.fillRect(m + j * 5, k + 20 - (j << 1), 3, j * 2);
        }

        drawSoftKeys(graphics, GameStrings.blankTextI, GameStrings.backLabelAlt);

        switch (pendingKey)
        {

            case -7:
                if (screenState == 0)
                {
                    cursorX = 0;
                } else if (screenState == 1)
                {
                    cursorX = 1;
                }
                break;

            case -6:
                // Toggling musicPlaying does not start or stop the player here; startMusic reads
                // it later.
                if (cameraY == 0)
                    musicPlaying = !musicPlaying;


                break;

            // Key 4 lowers and key 8 raises the volume by 10. On row 0 both just toggle music.
            case 4:
                if (cameraY == 0)
                {
                    musicPlaying = !musicPlaying;
                } else if (cameraX > 0)
                {
                    cameraX -= 10;
                    // A step below zero lands on 1, not 0. Decreasing from 8 gives 1, and from 1
                    // gives 1 again.
                    if (cameraX < 0)
                        cameraX = 1;
                    VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl(GameStrings.volumeControlName);
                    vc.setLevel(cameraX);
                }
                break;

            case 8:
                if (cameraY == 0)
                {
                    musicPlaying = !musicPlaying;
                } else if (cameraX < 99)
                {
                    cameraX += 10;
                    // Increases stop at 98, so 88 + 10 becomes 98. Both ends stay inside the
                    // 0..100 range of VolumeControl.setLevel.
                    if (cameraX >= 99)
                        cameraX = 98;
                    VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl(GameStrings.volumeControlLabel);
                    vc.setLevel(cameraX);
                }
                break;

            case 16:
                // Keys 16 and 32 move between the two rows without wrapping.
                if (cameraY == 1)
                    cameraY -= 1;
                break;

            case 32:
                if (cameraY == 0)
                    cameraY += 1;
                break;
        }

        pendingKey = 8888;
    }
    private int cameraY;

    private Player musicPlayer;

    private SpriteImage player;

    private int frameCount;

    private SpriteImage[] sprites;

    private byte[][][] chargeFrames;

    private byte animFrame;

    private byte playerState;

    private short playerX;

    private short playerY;

    private byte tileWidth;

    private byte[][][] backgroundLayer;

    private boolean bossActive;

    private byte animIndex;

    private int[][] spriteRects;

    private int eventCount;

    // 占用第一个空闲的效果槽
    private void spawnEffect(int type, int x, int y, int dir, int targetX, int targetY, String text)
    {
        // Takes the lowest free of 20 slots. When all are busy the effect is dropped. The fifth
        // argument seeds effectVelY, whose meaning depends on the type.
        for (int i = 0; i < 20; i++){
            if (!effectActive[i]){
                effectsActive = true;
               effectActive[i] = true;
               collisionData[i] = (byte) type;
               effectFrame[i] = 0;
               effectVelX[i] = dir;
               effectVelY[i] = targetX;
               effectX[i] = x;
               effectY[i] = y;
               effectTimer[i] = 0;
               effectPower[i] = 0;
               // Only type 5 draws labels.
               labels[i] = text;

               break;
            }

        }

    }
    private int effectVelX[];
    private int effectVelY[];

    private int effectX[];
    private int[] effectY;
    private int effectTimer[];
    private int effectPower[];

    private String labels[];
    private void updateEffects()
    {
        // Recomputed on every pass: it stays true only if some slot was active when the pass
        // began. drawEffects skips everything while it is false, so effect timers pause too.
        effectsActive = false;

        for (int k = 0; k < 20; k++){
            if(!effectActive[k]){

            }else{
                effectsActive = true;
                switch (collisionData[k]){
                    case 1:
                        switch (effectFrame[k])
                        {
                            case 0:
                                // Type 1 grows 2 px taller while moving 2 px up, so its bottom
                                // edge stays put. Once it reaches the full height
                                // spriteRects[31][3], it shrinks back the same way.
                                effectVelY[k] += 2;
                                effectY[k] -= 2;

                                if (effectVelY[k] >= spriteRects[31][3])
                                {
                                    effectVelY[k] = spriteRects[31][3];
                                    effectFrame[k] = 1;
                                }
                                break;
                            case 1:
                                effectVelY[k] = effectVelY[k] - 2;
                                effectY[k] += 2;
                                if (effectVelY[k] <= 0){
                                    effectActive[k] = false;
                                }
                                break;
                            default:
                        }

                        // It hurts only while taller than 28 px and within 16 px of playerX,
                        // costing 10 health on every such frame.
                        if ((Math.abs(effectX[k] - playerX) < 16) && (effectVelY[k] > 28)){
                            health -= 10;
                            enemyKilled = true;

                            if (health <= 0){
                                showEnding(1);
                            }
                        }
                        break;
                    case 2:
                        // Falls at effectPower / 10 px per frame: 1, 2, ... up to 10 px after ten
                        // frames.
                        effectPower[k] += 10;
                        if (effectPower[k] >= 100){
                            effectPower[k] = 100;
                        }

                        effectY[k] += effectPower[k] / 10;
                        // Tests the point 30 px below effectY, where the sprite's base is taken to
                        // be.
                        if (isBlockedAt(effectX[k], effectY[k] + 30, false)){
                            effectActive[k] = false;
                        }

                        if ((effectY[k] + 30 > playerY) && (Math.abs(effectX[k] - playerX) < 30))
                        {
                            effectActive[k] = false;
                            health -= 10;
                            enemyKilled = true;
                            if (health < 0){
                                showEnding(1);
                            }
                        }
                        break;
                    case 3:
                        effectX[k] -= effectVelX[k];
                        effectY[k] += effectVelY[k];

                        if ((effectX[k] < 0) || (effectY[k] > screenHeight)){
                            effectActive[k] = false;
                            // Type 3 replaces itself on leaving the screen. Freeing slot k first
                            // guarantees spawnEffect finds room, so the count stays constant. The
                            // new one moves 2 px left and 8 px down per frame.
                            spawnEffect(3, randomInt(screenWidth), randomInt(screenHeight >> 1),
                                    2, 8, 0, GameStrings.blankTextJ);
                        }
                        break;
                    case 5:
                        effectY[k] -= 3;
                        break;
                    case 9:
                        switch (effectFrame[k]){
                            case 0:
                                // Speed grows by 15 tenths of a pixel per frame, giving steps of
                                // 1, 3, 4, 6 ... px, and the drop stops at y 40.
                                effectVelY[k] += 15;
                                effectY[k] += effectVelY[k] / 10;

                                if (effectY[k] >= 40){
                                    effectY[k] = 40;
                                    effectFrame[k] += 1;
                                    effectTimer[k] = 0;
                                }

                                // buttonState 1 sends the panel straight back up, skipping the
                                // hold.
                                if (buttonState == 1){
                                    effectFrame[k] = 2;
                                    effectVelY[k] = 0;
                                }
                                break;
                            case 1:
                                // Holds for 20 drawn frames. effectTimer was zeroed on arrival and
                                // is counted in drawEffects.
                                if ((effectTimer[k] >= 20) || (buttonState == 1)){
                                    effectFrame[k] += 1;
                                    effectVelY[k] = 0;

                                }

                                break;
                            case 2:
                                effectVelY[k] -= 15;
                                effectY[k] += effectVelY[k] / 10;

                                if (effectY[k] <= 0){
                                    effectY[k] = 0;
                                    // Leaving clears buttonState, so the next panel is not
                                    // dismissed at once.
                                    buttonState = 0;
                                    effectActive[k] = false;
                                }
                                break;
                            default:
                        }
                        break;
                    case 10:
                        bossActive = true;
                        // During the first three stages animIndex toggles every 2 frames.
                        if ((effectFrame[k] == 0) || (effectFrame[k] == 1) || (effectFrame[k] == 2))
                        {
                            if (effectTimer[k] % 4 < 2)
                                animIndex = 0;
                            else
                                animIndex = 1;
                        }

                        switch (effectFrame[k])
                        {

                            case 0:
                                // Letterbox bars slide in 2 px per frame until they are 20 px
                                // tall.
                                effectY[k] += 2;
                                playerState = 0;

                                animFrame += 1;

                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }

                                if (effectY[k] >= 20)
                                {
                                    effectY[k] = 20;
                                    effectFrame[k] = 1;
                                    playerState = 1;
                                    animFrame = 1;
                                }
                                break;

                            case 1:
                                playerX += 6;
                                animFrame += 1;
                                if (animFrame > 6)
                                {
                                    animFrame = 1;
                                }

                                // Walks 6 px per frame and parks 18 px short of tile column 25,
                                // then shows the tip and waits for it to close.
                                if (playerX >= 25 * tileWidth)
                                {
                                    playerX = (short)(25 * tileWidth - 18);
                                    playerState = 0;
                                    animFrame = 1;
                                    effectFrame[k] = 2;
                                    showMessage(GameStrings.tipEscapeText, 0, 1, 6, screenHeight - 18, false);
                                }

                                break;

                            case 2:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                if (dialogOpen == false)
                                {
                                    effectFrame[k] = 3;
                                    // The timer restarts at 2 and draws add one each, so stage 3
                                    // lasts two frames.
                                    effectTimer[k] = 2;
                                }
                                break;

                            case 3:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                animIndex = 2;

                                if (effectTimer[k] > 3)
                                {
                                    effectFrame[k] = 4;
                                }
                                break;

                            case 4:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }

                                animIndex = 3;
                                effectFrame[k] = 5;
                                break;

                            case 5:
                                animFrame += 1;
                                if (animFrame > 5)
                                {
                                    animFrame = 1;
                                }
                                // Shifts animTimer 4 px once. drawEffects2 is drawn only while
                                // animTimer + camOffsetX falls on screen.
                                animTimer += 4;
                                effectFrame[k] = 6;
                                break;

                            case 6:
                                playerState = 1;

                                animFrame += 1;
                                if (animFrame > 6)
                                {
                                    animFrame = 1;
                                }

                                playerX += 6;

                                // The second walk ends exactly at column 40. The bars then
                                // retract, and bossActive clears once they are gone.
                                if (playerX >= 40 * tileWidth)
                                {
                                    playerX = (short)(40 * tileWidth);
                                    playerState = 0;
                                    animFrame = 1;
                                    effectFrame[k] = 7;
                                }

                                break;

                            case 7:
                                effectY[k] -= 2;

                                if (effectY[k] <= 0)
                                {
                                    bossActive = false;
                                    effectActive[k] = false;
                                }

                                break;
                        }

                        break;
                    case 44:
                        // Falls with the same accelerating step as type 9, and clears gameOver
                        // once below the screen.
                        effectVelY[k] += 15;
                        effectY[k] += effectVelY[k] / 10;

                        if (effectY[k] > screenHeight)
                        {
                            effectActive[k] = false;
                            gameOver = false;
                        }
                        break;


                    case 45:

                        if (effectTimer[k] >= 8)
                        {
                            effectActive[k] = false;
                            gameOver = false;
                        }
                        break;

                    case 100:

                        // For type 100, effectVelX and effectVelY act as the scene's camera
                        // offset. It is zero near the origin, then tracks so the effect stays at
                        // screenWidth / 5, then stays fixed at the edge of a backdrop 4 sprite-1
                        // widths wide.
                        if (effectX[k] < (screenWidth / 5))
                        {
                            effectVelX[k] = 0;
                        } else if (effectX[k] < (4 * sprites[1].getWidth()) - (screenWidth * 2 / 3))
                        {
                            effectVelX[k] = (screenWidth / 5) - effectX[k];
                        } else
                        {
                            effectVelX[k] = screenWidth - 4 * sprites[1].getWidth();
                        }

                        if (effectY[k] < (screenHeight / 2))
                        {
                            effectVelY[k] = 0;
                        } else if (effectY[k] < 320 - (screenHeight / 2))
                        {
                            // The backdrop is 320 px tall. On a 208 px screen the offset is 0
                            // while y < 104, 104 - y up to y 216, and -112 beyond, meeting the
                            // previous value at 216.
                            effectVelY[k] = (screenHeight / 2) - effectY[k];
                        } else
                        {
                            effectVelY[k] = screenHeight - 320;
                        }
                        switch (effectFrame[k])
                        {

                            case 0:
                                // Waits 15 drawn frames. It then moves 8 px up and right until x
                                // reaches 40, then 10 px right per frame.
                                if (effectTimer[k] >= 15)
                                {
                                    effectFrame[k] = (byte) (effectFrame[k] + 1);
                                }
                                break;

                            case 1:
                                effectX[k] += 8;
                                effectY[k] -= 8;
                                if (effectX[k] >= 40)
                                {
                                    effectFrame[k] = 2;
                                    effectTimer[k] = 0;
                                }
                                break;

                            case 2:
                                effectX[k] += 10;
                                if (effectX[k] > (4 * sprites[1].getWidth()) - 150)
                                {
                                    effectFrame[k] = 3;
                                    effectTimer[k] = 0;
                                }
                                break;

                            // Drifts down and right until drawEffects ends it after 20 frames with
                            // completeLevel.
                            case 3:
                                effectY[k] += 8;
                                effectX[k] += 2;
                                break;

                        }
                        break;

                    case 102:
                        switch (effectFrame[k])
                        {
                            case 0:
                                // Each line opens only after the previous dialog has closed. The
                                // slot frees once the last one is dismissed.
                                showMessage(dialogLines[0], -1, 4, 7, 200, false);
                                effectFrame[k] = 1;
                                break;

                            case 1:
                                if (dialogOpen == false)
                                {
                                    showMessage(dialogLines[1], -1, 4, 7, 200, false);
                                    effectFrame[k] = 2;
                                }
                                break;

                            case 2:
                                if (dialogOpen == false)
                                {
                                    showMessage(dialogLines[2], -1, 3, 7, 210, false);
                                    effectFrame[k] = 3;
                                }
                                break;

                            case 3:
                                if (dialogOpen == false)
                                {
                                    effectActive[k] = false;
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                }
            }
        }
    }

    private void drawEffects(Graphics g)
    {
        // Clip reset to the full screen, since earlier draws may have narrowed it.
        g.setClip(0, 0, screenWidth, screenHeight);

        if (effectsActive){
            for (int k = 0; k < 20; k++) {
                if (effectActive[k]) {
                    switch (collisionData[k]){
                        case 1:
                            sprites[22].setRegion(spriteRects[31][0], spriteRects[31][1],
                                    spriteRects[31][2], effectVelY[k]);
                            sprites[22].draw(g, effectX[k] + camOffsetX, effectY[k] + camOffsetY);
                            break;
                        case 2:
                            // For type 2, effectVelY is the landing y passed to spawnEffect.
                            // Reaching it frees the slot, though the effect is still drawn this
                            // frame.
                            if(effectY[k] >= effectVelY[k]){
                                effectActive[k]= false;
                            }

                            sprites[22].setRegion(spriteRects[30]);
                            sprites[22].draw(g, effectX[k] + camOffsetX, effectY[k] + camOffsetY);
                            break;
                        case 3:
                            g.setColor(16777215);
                            g.drawLine(effectX[k], effectY[k], effectX[k] - 2, effectY[k] + 6);
                            break;
                        case 5:
                            g.setColor(16777215);
                            g.drawString(labels[k], effectX[k], effectY[k], 20);

                            // Shown while the timer reads 0..8 and freed on that ninth draw.
                            if (effectTimer[k] >= 8){
                                effectActive[k] = false;
                            }
                            break;

                        case 9:

                            // The panel sits 40 px above effectY, so effectY going from 0 to 40
                            // moves its top from -40 to 0.
                            int panelY = effectY[k] - 40;
                            int X[] = effectX;

                            GameScreen screen = this;
                            Graphics g1 = g;
                            resetClip(g);
                            screen.sprites[34].draw(g, X[k], panelY);
                            screen.drawText(g1, String.valueOf(screen.buffer[0]), X[k] + 27, panelY + 8);
                            screen.drawText(g1, String.valueOf(screen.buffer[1]), X[k] + 88, panelY + 8);
                            screen.drawText(g1, String.valueOf(screen.buffer[2]), X[k] + 141, panelY + 8);

                            resetClip(g1);
                            g1.setColor(3342489);

                            g1.drawString(GameStrings.scoreLabel, X[k] + 4, panelY + 22, 20);
                            screen.drawText(g1, String.valueOf(screen.bonus), X[k] + 2 + screen.digitWidth * 3, panelY + 22 + 4);

                            g1.drawString(GameStrings.attackLabel, screenWidth >> 1, panelY + 22, 20);
                            screen.drawText(g1, String.valueOf(screen.coins), (screenWidth / 2) + 3 * screen.digitWidth, panelY + 22 + 4);
                            break;

                        case 10:
                            g.setColor(0);
                            // The top bar is effectY tall. The bottom bar is always 20 px tall and
                            // starts effectY above the bottom edge.
                            g.fillRect(0, 0, screenWidth, effectY[k]);
                            g.fillRect(0, screenHeight - effectY[k], screenWidth, 20);
                            switch (effectFrame[k])
                            {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    if ((animTimer + camOffsetX <= screenWidth) && (animTimer + camOffsetX >= 0))
                                    {
                                        drawEffects2(g);
                                    }

                                    break;

                                default:
                                    break;
                            }

                            break;

                        case 44:
                            drawCharacter(g, backgroundLayer, effectX[k], effectY[k],
                                    (byte) 0);
                            break;
                        case 55:
                            sprites[31].setRegion(92, 9, 19, 31);
                            sprites[31].draw(g, effectX[k], effectY[k]);
                            // Drawn at timer 0, 1 and 2, and freed on the third draw.
                            if (effectTimer[k] > 1)
                            {
                                effectActive[k] = false;
                            }
                            break;
                        case 66:
                            sprites[31].setRegion(93, 110, 19, 32);
                            sprites[31].draw(g, effectX[k], effectY[k]);
                            if (effectTimer[k] > 1)
                            {
                                effectActive[k] = false;
                            }
                            break;
                        case 100:
                            // Five copies of sprite 1 at 176 px steps form the backdrop, shifted
                            // by the camera offset.
                            for (int i1 = 0; i1 < 5; i1++)
                            {
                                sprites[1].draw(g, effectVelX[k] + i1 * 176, effectVelY[k]);
                            }

                            switch (effectFrame[k])
                            {
                                case 0:
                                    drawSpriteFrames(g, 0,
                                            100 + effectVelX[k], 152 + effectVelY[k]);
                                    break;
                                case 1:

                                    drawSpriteFrames(g, 1,
                                            100 + effectVelX[k], 152 + effectVelY[k]);
                                    // attackFrames2 needs at least 4 rects; the index cycles with
                                    // the timer.
                                    sprites[31].setRegion(attackFrames2[effectTimer[k] % 4]);
                                    sprites[31].draw(g, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k]);
                                    break;

                                case 2:

                                    drawSpriteFrames(g, 2 + (effectTimer[k] % 2),
                                            100 + effectVelX[k] + 10 * effectTimer[k], 152 + effectVelY[k]);
                                    drawCharacter(g, chargeFrames, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k],
                                            (byte) (effectTimer[k] % 4));

                                    break;

                                case 3:

                                    drawSpriteFrames(g, 2 + (effectTimer[k] % 2),
                                            100 + effectVelX[k] + 10 * effectTimer[k], 152 + effectVelY[k]);
                                    drawCharacter(g, cutsceneLayers, effectVelX[k] + effectX[k],
                                            effectVelY[k] + effectY[k],
                                            (byte) (4));
                                    // Ends the level 20 drawn frames into stage 3.
                                    if (effectTimer[k] >= 20)
                                    {
                                        effectActive[k] = false;
                                        completeLevel();
                                    }

                                    break;
                            }
                            break;
                        case 102:
                            clearScreen(g);

                            // Stage 0 draws only the cleared screen. After that, the strip shown
                            // follows the current line of dialog.
                            switch (effectFrame[k])
                            {
                                case 1:
                                    sprites[15].setRegion(0, 0, 240, 118);
                                    sprites[15].draw(g, 0, 20);
                                    break;

                                case 2:
                                    sprites[15].setRegion(0, 118, 240, 115);
                                    sprites[15].draw(g, 0, 20);
                                    break;

                                case 3:
                                    sprites[15].setRegion(0, 233, 240, 196);
                                    sprites[15].draw(g, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }

                    // Every active slot's timer advances once per draw, so all timers count drawn
                    // frames, not updates.
                    effectTimer[k]++;
                }

            }
        }
    }

    private byte[] collisionData;

    private byte[] effectFrame;

    private boolean[] effectActive;

    private int health;
    private int coins;
    private byte animTick;

    private String[] dialogLines;


    private int[][] attackFrames2;

    private byte[][][] cutsceneLayers;
    private int bonus;

    private int animTimer;
    private boolean enemyKilled;

    private byte buttonState;


    private int digitWidth;

    private int camOffsetX;

    private int camOffsetY;

}
