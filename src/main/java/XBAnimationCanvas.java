/*
 * Runs a one-screen skiing game on a MIDP Canvas, where each paint call advances the game by one
 * step and then draws it. A java.util.Timer runs an XBAnimateTimerTask every 100 ms, and key
 * handlers set flags and positions that paint reads. Obstacles spawn in a fixed chain driven by
 * reset and display flag pairs: pole, rock, second rock, then the pole again or a checkpoint. Each
 * one falls and grows through three size bands toward the skier's row. The game ends when the
 * countdown in timeInt drops below 1, and reStartSA sets the flags back for a new run.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class XBAnimationCanvas extends Canvas implements CommandListener {
    private XBoard midlet;
    private Command cmClose;
    /**
     * Sprites loaded by initialiseItems. user, pole, pole2, rock, rock2, skiJump, checkPointImage
     * and checkPointImage2 hold whichever loaded sprite is current, and paint compares them by
     * reference to decide when to swap sizes or poses.
     */
    Image bck = null, bck2 = null, points = null, gameover = null, time = null,
    user = null, userRight1 = null, userRight2 = null, userLeft1 = null, userLeft2 = null,
    userStraight = null, userJump1 = null, userJump2 = null, userHurt1 = null, userHurt2 = null,
    poleSmall = null, poleMedium = null, poleLarge = null, pole = null, pole2 = null,userStanding = null,
    rock = null, rockSmall = null, rockMedium = null, rockLarge = null, rock2 = null, 
    skiJump = null, skiJumpLarge = null, skiJumpMedium = null, skiJumpSmall = null,
    checkPointImage = null, checkPointImage2 = null, checkPointLarge = null, checkPointMedium = null, checkPointSmall = null,
    timeExtended = null;
    /**
     * tm drives tt every 100 ms. gameOver and reStartSA replace both with new instances, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer tm, m_scheduler;
    private XBAnimateTimerTask tt;
    private int width, height;
    private Random random;
    int keyTest;
    private int heightDiff, widthDiff;
    /**
     * Edges of the 110 by 110 play area, plus the background-strip position that LEFT and RIGHT
     * nudge inside bckgrndMinX..bckgrndMaxX.
     */
    int upperY, lowerY, rightX, leftX, bckgrndX, bckgrndY, actualSizeX, actualSizeY;
    /**
     * Clip rectangle that centres the 110 by 110 play area on the real screen; showNotify computes
     * it.
     */
    int startClipX=0,xSize=0,startClipY=0,ySize=0;    
    Font theFont;
    int theLife;
    String stringTheLife;
    int scorePosX, scorePosY, heartX, heartY, pointsX, pointsY, theScore;
    String stringTheScore;
    boolean changeDisplay=false;
    int userX,userY,gameOverX,gameOverY;
    boolean gameOver=false;
    int timeImageX,timeImageY,timeX,timeY,motionCycle;
    boolean userMoveLeft=false,userMoveRight=false;
    /**
     * Vertical landmarks measured from upperY. Obstacles appear at spawnY and leave after exitY,
     * and a collision is tested only while an obstacle's Y lies strictly between hitMinY and
     * hitMaxY.
     */
    int bckgrndMinX,bckgrndMaxX,spawnMinX,spawnY,exitY,hitMinY,hitMaxY,skiJumpRightX,skiJumpLeftX;
    boolean userMoving=false,displayPole=false;
    int poleX,poleY;
    boolean resetPole=true;
    /**
     * smallLimit and mediumLimit split an obstacle's fall into three bands with growing speed and
     * sprite size. poleProxX is reused as the horizontal distance for both poles and checkpoints.
     */
    int smallLimit,mediumLimit,poleProxX,poleProxY;
    boolean poleChecked=false,resetRock=false,displayRock=false;
    int rockX,rockY;
    boolean rockChecked=false;
    int rockProxX;
    boolean userHitRock=false;
    int timerUserHurt;
    boolean resetRock2=false,displayRock2=false;
    int rockX2,rockY2;
    boolean rockChecked2=false;
    int skiJumpX,skiJumpY;
    boolean displaySkiJump=false,resetSkiJump=false;
    int skiJumpProxX,timerUserJump;
    boolean userJumping=false;
    /**
     * Counts second-rock spawns; on every third spawn it triggers a ski jump and goes back to 0.
     */
    int skiJumpCount;
    boolean skiJumpedChecked=false;
    int skiJumpPosition;    
    /**
     * timerSec counts paint calls, and every 11th call takes one unit off timeInt, the remaining
     * time shown on screen.
     */
    int timerSec,timeInt;
    String timeString;
    int checkPointX,checkPointY;
    boolean displayCheckPoint=false,resetCheckPoint=false;
    /**
     * Counts first-rock spawns; once it passes 3, the next slot in the chain goes to a checkpoint
     * instead of a pole.
     */
    int checkPointProxX,countCheckPointPoles;
    boolean checkPointChecked=false;
    int timeExtendedX,timeExtendedY;
    boolean displayTimeExtended=false;
    int timerTimeExtended;
    int bck2X,bck2Y;
    int poleImageX1,poleImageX2;
    int checkPointImagesX1,checkPointImagesX2;

    /**
     * Builds the canvas, loads all sprites and starts the 100 ms timer at once. Layout and score
     * values are set later, in showNotify.
     */
    public XBAnimationCanvas(XBoard midlet) {
        this.midlet = midlet;
        width = this.getWidth();
        height = this.getHeight();
        random= new Random();
        
        /**************MENU*******************
         * 
         * add command and listener
         **************/
        cmClose = new Command("Close", Command.SCREEN, 1);                
        addCommand(cmClose);
        setCommandListener(this);
        initialiseItems();
        /**************MENU*******************/
        /**************TIMER**********************
         * 
         * create a new timer with timer tasks
         **************/
        tm = new Timer();
        tt = new XBAnimateTimerTask(this);
        // Delay 0 and period 100 ms, so the task first runs straight away and then every 100 ms.
        tm.schedule(tt, 0, 100);
        /**************TIMER********************/
    }
    /**
     * Called each time the canvas is shown, so it recomputes the layout and also sets score, time
     * and skier position back to their start values. A screen of any size is mapped onto a virtual
     * 110 by 110 area centred on the display.
     */
    protected void showNotify() {
        theFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        /**************BCKGRND VALUES***************
         * 
         **************BCKGRND VALUES***************/
        if(height<110){
            // heightDiff is half of how much the screen falls short of 110 pixels, or 0 on larger
            // screens. Many offsets below add or subtract it to pull items inward on small
            // screens.
            heightDiff = 110 - height;
            heightDiff = heightDiff/2;
        }
        else{
            heightDiff=0;
        }
        if(width<110){
            widthDiff = 110 - width;
            widthDiff = widthDiff/2;
        }
        else{
            widthDiff=0;
        }        
        
        // Integer division truncates toward zero. On a 176-pixel-wide screen, actualSizeX = 33, so
        // the clip starts at 33 and is 110 wide. On a 100-pixel screen, actualSizeX = -5, so the
        // clip starts at -5 and is still 110 wide.
        actualSizeX = (width-110)/2;
        startClipX = 0+actualSizeX;
        xSize = width-(actualSizeX*2);

        actualSizeY = (height-110)/2;
        startClipY = 0+actualSizeY;
        ySize = height-(actualSizeY*2);

        upperY = startClipY;
        lowerY = startClipY + ySize;
        leftX = startClipX;
        rightX = startClipX + xSize;
        
        bckgrndX = (width/2)-widthDiff;
        bckgrndY = upperY + (20-heightDiff);
        
        bck2X = bckgrndX;
        bck2Y = bckgrndY + 50;

        /**************SCORE VALUES***************
         * 
         **************SCORE VALUES***************/

        scorePosY = upperY+(10+heightDiff);
        scorePosX = leftX + (80-widthDiff);

        /**************TIME VALUES***************
         * 
         **************TIME VALUES***************/
        timeImageX = leftX+(10+widthDiff);
        timeImageY = upperY + (5+heightDiff);
        timeX = leftX+(25+widthDiff);
        timeY = upperY+(heightDiff);
        timeInt=90;
        timeString="90";
        /**************POINTS VALUES***************
         * 
         **************POINTS VALUES***************/
        pointsX = leftX+(95-widthDiff);
        pointsY = upperY+(5+heightDiff);
        
        gameOverX = width/2;
        gameOverY = height/2;

        stringTheScore = "0";
        theScore = 0;
        /**************USER VALUES***************
         * 
         **************USER VALUES***************/
        userX = width/2;
        userY = upperY+(90-heightDiff);
        motionCycle = 0;
                                
        /*******************Limit values*******************/
        
        bckgrndMinX = leftX+(41-widthDiff);
        bckgrndMaxX = leftX+(70+widthDiff);
        spawnMinX = leftX+(20+widthDiff);
        spawnY = upperY+(40-heightDiff);
        exitY = upperY+(140-heightDiff);
        smallLimit = upperY+(45-heightDiff);
        mediumLimit = upperY+(55-heightDiff);
        // The hit window is fixed from the starting userY. Jump and hurt animations move userY but
        // do not move this window.
        hitMinY = userY-10;
        hitMaxY = userY+10;
        skiJumpCount=0;
        skiJumpRightX = bckgrndX+30;
        skiJumpLeftX = bckgrndX-30;
        
        // Overwrites the 90 set above, so a run starts with 45 on the clock.
        timeInt=45;timerSec=0;timeString="45";        
        countCheckPointPoles=0;
        timerTimeExtended=0;
        timeExtendedX = bckgrndX;
        timeExtendedY = upperY + (20-heightDiff);
    }

    /**
     * Loads every sprite from the jar root and picks the small variants as the starting images. If
     * any load fails, the exception is only printed, and the images after the failing one stay
     * null.
     */
    public void initialiseItems() {
        /**************FUNCTION*******************
         * 
         * load all images
         **************/
        try{
            bck = Image.createImage("/bckTop.png");
            bck2 = Image.createImage("/bck2.png");
            points = Image.createImage("/score.png");
            gameover = Image.createImage("/gameover.png");
            time = Image.createImage("/clock.png");
            userRight1 = Image.createImage("/skierRight1.png");
            userRight2 = Image.createImage("/skierRight2.png");
            userLeft1 = Image.createImage("/skierLeft1.png");
            userLeft2 = Image.createImage("/skierLeft2.png");
            userStraight = Image.createImage("/skierStraight.png");
            userJump1 = Image.createImage("/skierJump.png");
            userJump2 = Image.createImage("/skierJump2.png");
            userHurt1 = Image.createImage("/hurt1.png");
            userHurt2 = Image.createImage("/hurt2.png");
            poleSmall = Image.createImage("/poleSmall.png");
            poleMedium = Image.createImage("/poleMedium.png");
            poleLarge = Image.createImage("/poleLarge.png");
            rockSmall = Image.createImage("/rockSmall.png");
            rockMedium = Image.createImage("/rockMedium.png");
            rockLarge = Image.createImage("/rockLarge.png");
            skiJumpLarge = Image.createImage("/skiJumpL.png");
            skiJumpMedium = Image.createImage("/skiJumpM.png");
            skiJumpSmall = Image.createImage("/skiJumpS.png");
            checkPointLarge = Image.createImage("/checkpointLarge.png");
            checkPointMedium = Image.createImage("/checkpointMedium.png");
            checkPointSmall = Image.createImage("/checkpointSmall.png");
            timeExtended = Image.createImage("/checkpoint1.png");
            gameover = Image.createImage("/gameover.png");
        } catch(Exception e){
            System.out.println("error with image load: "+e);
        } 
        // The first jump frame doubles as the skier's standing pose until UP is pressed.
        user = userJump1;
        pole = poleSmall;
        pole2 = poleSmall;
        rock = rockSmall;
        skiJump = skiJumpSmall;
        checkPointImage = checkPointSmall;
        checkPointImage2 = checkPointSmall;
    }
    /**
     * Runs one game step and then draws it, in this order: end-of-time check, spawning, the clock,
     * falling and collision for each obstacle, skier jump and hurt animations, steering poses,
     * then drawing. State changes made here show up in the same frame.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0,0,width,height);
        // Everything below, HUD included, is drawn only inside the 110 by 110 play area.
        graphics.setClip(startClipX,startClipY,xSize,ySize);   
        
        graphics.drawImage(bck2, bck2X, bck2Y, Graphics.HCENTER | Graphics.VCENTER);
        
        graphics.drawImage(bck, bckgrndX, bckgrndY, Graphics.HCENTER | Graphics.VCENTER);
        
        // gameOver swaps the repeating timer for a single delayed run. The game-over image is
        // drawn at the end of this same paint.
        if(timeInt<1){
            gameOver=true;
            gameOver();
        }     
        // A new checkpoint gets a random centre and two flag images 25 pixels either side of it.
        if(resetCheckPoint){
            resetCheckPoint=false;
                displayCheckPoint=true;
                // The unsigned shift clears the sign bit, so the modulo gives 0..9. The centre
                // then lands on spawnMinX + 0, 10, ... 90, for example spawnMinX + 70 when the
                // remainder is 7.
                checkPointX=((random.nextInt() >>> 1) % 10)*(10)+spawnMinX;
                checkPointImagesX1=checkPointX-25;
                checkPointImagesX2=checkPointX+25;
                checkPointY=spawnY;
                checkPointImage = checkPointSmall;
                checkPointImage2 = checkPointSmall;
                checkPointChecked=false;
        }
        // timerSec goes 0..10 across successive calls, so timeInt drops by 1 on every 11th paint
        // and the displayed strings are refreshed.
        if(timerSec>=10){
            timerSec=0;
            timeInt=timeInt-1;
            changeDisplay=true;
            
        }
        else{
            timerSec=timerSec+1;
        }
        
        // The second rock always appears at the background centre. Its spawns also count toward
        // the ski jump: counts 0 and 1 are incremented, and a count of 2 launches a ski jump and
        // resets to 0.
        if(resetRock2&userMoving){
            resetRock2=false;
            rockX2 = bckgrndX;
            rockY2 = spawnY;
            rockChecked=false;
            displayRock2=true;
            if(skiJumpCount>=2){
                resetSkiJump=true;
                skiJumpCount=0;
            }
            else{
                skiJumpCount=skiJumpCount+1;
            }
        }
        if(resetSkiJump){
                    resetSkiJump=false;
                    displaySkiJump=true;
                    skiJumpY=spawnY;
                    skiJump = skiJumpSmall;
                    skiJumpedChecked=false;
                    // Picks 0 or 1. With 0 the ramp starts at bckgrndX + 30 and drifts right; with
                    // 1 it starts at bckgrndX - 30 and drifts left.
                    skiJumpPosition = ((random.nextInt() >>> 1) % 2);
                    if(skiJumpPosition==0){
                        skiJumpX = skiJumpRightX;
                    }
                    else if(skiJumpPosition==1){
                        skiJumpX = skiJumpLeftX;
                    }
        }
        // Obstacle spawns wait for userMoving, so a stopped skier freezes the chain at whichever
        // reset flag is pending.
        if(resetRock&userMoving){
                resetRock=false;
                rockX=((random.nextInt() >>> 1) % 10)*(10)+spawnMinX;
                rockY=spawnY;
                rockChecked=false;
                displayRock=true;
                // Each first-rock spawn moves one step closer to the next checkpoint.
                countCheckPointPoles=countCheckPointPoles+1;
        }
        if(resetPole&userMoving){
                poleX=((random.nextInt() >>> 1) % 10)*(10)+spawnMinX;
                // The two pole sprites flank the centre poleX. Their gap widens from 7 to 12 to 22
                // pixels as the pole enters the medium and large bands.
                poleImageX1 = poleX - 7;
                poleImageX2 = poleX + 7;
                poleY=spawnY;
                resetPole=false;
                displayPole=true;
                pole = poleSmall;
                pole2 = poleSmall;
                poleChecked=false;
        }
        // Obstacles fall only while the skier is moving. Each one moves 1 pixel per step down to
        // smallLimit, 2 pixels down to mediumLimit, then 4 pixels, with a sprite swap at each band
        // so the scene reads as a perspective approach.
        if(userMoving){
            if(displayCheckPoint){
                if(checkPointY<=exitY){
                    if(checkPointY<=smallLimit){
                        checkPointY=checkPointY+1;
                        if(checkPointImage!=checkPointSmall){
                            checkPointImage = checkPointSmall;
                            checkPointImage2 = checkPointSmall;
                            checkPointImagesX1=checkPointX-25;
                            checkPointImagesX2=checkPointX+25;
                        }
                        
                    }
                    else if(checkPointY>smallLimit&checkPointY<=mediumLimit){
                        checkPointY=checkPointY+2;
                        if(checkPointImage!=checkPointMedium){
                            checkPointImage = checkPointMedium;
                            checkPointImage2 = checkPointMedium;
                            checkPointImagesX1=checkPointX-33;
                            checkPointImagesX2=checkPointX+33;
                        }
                    }
                    else if(checkPointY>mediumLimit){
                        if(checkPointImage!=checkPointLarge){
                            checkPointImage = checkPointLarge;
                            checkPointImage2 = checkPointLarge;
                            checkPointImagesX1=checkPointX-41;
                            checkPointImagesX2=checkPointX+41;
                        }
                        // Only in the large band and inside the hit window. A checkpoint counts
                        // when its centre is within 50 pixels of the skier, and checkPointChecked
                        // stops a second award as it steps through the window.
                        if((checkPointY>hitMinY)&(checkPointY<hitMaxY)&(!checkPointChecked)){
                            poleProxX = Math.abs(checkPointX-userX);
                            if(poleProxX>50){
                                
                            }
                            else{
                                // A passed checkpoint gives 100 points and 40 more time units, and
                                // turns on the time-extended banner for the next 11 paints.
                                theScore = theScore+100;
                                changeDisplay=true;
                                checkPointChecked=true;
                                timeInt=timeInt+40;
                                displayTimeExtended=true;
                                timerTimeExtended=0;
                            }
                        }
                        checkPointY=checkPointY+4;
                    }
                }
                else if(checkPointY>exitY){
                    resetRock=true;
                    displayCheckPoint=false;
                }
            }        
            if(displayPole){
                if(poleY<=exitY){
                    if(poleY<=smallLimit){
                        poleY=poleY+1;
                        if(pole!=poleSmall){
                            pole = poleSmall;
                            pole2 = poleSmall;
                        }
                    }
                    else if(poleY>smallLimit&poleY<=mediumLimit){
                        poleY=poleY+2;
                        if(pole!=poleMedium){
                            pole = poleMedium;
                            pole2 = poleMedium;
                            poleImageX1 = poleX - 12;
                            poleImageX2 = poleX + 12;
                        }
                    }
                    else if(poleY>mediumLimit){
                        if(pole!=poleLarge){
                            pole = poleLarge;
                            pole2 = poleLarge;
                            poleImageX1 = poleX - 22;
                            poleImageX2 = poleX + 22;
                        }
                        // Passing between the poles means the pole centre is within 20 pixels of
                        // userX, which scores 20 once per pole.
                        if((poleY>hitMinY)&(poleY<hitMaxY)&(!poleChecked)){
                            poleProxX = Math.abs(poleX-userX);
                            if(poleProxX>20){
                                
                            }
                            else{
                                theScore = theScore+20;
                                changeDisplay=true;
                                poleChecked=true;
                            }
                        }
                        poleY=poleY+4;
                    }
                }
                else if(poleY>exitY){
                    resetRock=true;
                    displayPole=false;
                }
            }
            if(displayRock){
                if(rockY<=exitY){
                    if(rockY<=smallLimit){
                        rockY=rockY+1;
                        if(rock!=rockSmall){
                            rock = rockSmall;
                        }
                    }
                    else if(rockY>smallLimit&rockY<=mediumLimit){
                        rockY=rockY+2;
                        if(rock!=rockMedium){
                            rock = rockMedium;
                        }
                    }
                    else if(rockY>mediumLimit){
                        if(rock!=rockLarge){
                            rock = rockLarge;
                        }
                        // A rock within 30 pixels of the skier starts the hurt animation instead
                        // of scoring.
                        if((rockY>hitMinY)&(rockY<hitMaxY)&(!rockChecked)){
                            rockProxX = Math.abs(rockX-userX);
                            if(rockProxX>30){

                            }
                            else{
                                rockChecked=true;
                                userHitRock=true;
                                timerUserHurt=0;
                                user = userHurt1;
                            }
                        }
                        rockY=rockY+4;
                    }
                }
                else if(rockY>exitY){
                    resetRock2=true;
                    displayRock=false;
                }
            }
            if(displayRock2){
                if(rockY2<=exitY){
                    if(rockY2<=smallLimit){
                        rockY2=rockY2+1;
                        if(rock2!=rockSmall){
                            rock2 = rockSmall;
                        }
                    }
                    else if(rockY2>smallLimit&rockY2<=mediumLimit){
                        rockY2=rockY2+2;
                        if(rock2!=rockMedium){
                            rock2 = rockMedium;
                        }
                    }
                    else if(rockY2>mediumLimit){
                        if(rock2!=rockLarge){
                            rock2 = rockLarge;
                        }
                        // The second rock uses rockChecked, the same flag as the first rock, and
                        // its spawn clears that flag.
                        if((rockY2>hitMinY)&(rockY2<hitMaxY)&(!rockChecked)){
                            rockProxX = Math.abs(rockX2-userX);
                            if(rockProxX>30){

                            }
                            else{
                                rockChecked=true;
                                userHitRock=true;
                                timerUserHurt=0;
                                user = userHurt1;
                            }
                        }
                        rockY2=rockY2+4;
                    }
                }
                else if(rockY2>exitY){
                    if(countCheckPointPoles>3){
                        resetCheckPoint=true;
                        countCheckPointPoles=0;
                    }
                    else if(countCheckPointPoles<=3){
                        resetPole=true;
                    }
                    displayRock2=false;
                }
            }
            // Besides falling, the ramp drifts sideways by 1 and then 2 pixels a step, toward the
            // side picked by skiJumpPosition.
            if(displaySkiJump){
                if(skiJumpY <= exitY){
                    if(skiJumpY<=smallLimit){
                        skiJumpY=skiJumpY+1;
                        if(skiJumpPosition==0){
                            skiJumpX++;
                        }
                        else if(skiJumpPosition==1){
                            skiJumpX--;
                        }
                        if(skiJump!=skiJumpSmall){
                            skiJump = skiJumpSmall;
                        }
                    }
                    else if(skiJumpY>smallLimit&skiJumpY<=mediumLimit){
                        skiJumpY=skiJumpY+2;
                        if(skiJumpPosition==0){
                            skiJumpX=skiJumpX+2;
                        }
                        else if(skiJumpPosition==1){
                            skiJumpX=skiJumpX-2;
                        }
                        if(skiJump!=skiJumpMedium){
                            skiJump = skiJumpMedium;
                        }
                    }
                    else if(skiJumpY>mediumLimit){
                        // The extra 10-pixel shift happens only once, on the step where the large
                        // sprite is first set.
                        if(skiJump!=skiJumpLarge){
                            skiJump = skiJumpLarge;
                            if(skiJumpPosition==0){
                                skiJumpX=skiJumpX+10;
                            }
                            else if(skiJumpPosition==1){
                                skiJumpX=skiJumpX-10;
                            }
                        }
                        // A ramp within 40 pixels of the skier starts a jump and gives 50 points,
                        // once per ramp.
                        if((skiJumpY>hitMinY)&(skiJumpY<hitMaxY)&(!skiJumpedChecked)){
                            skiJumpProxX = Math.abs(skiJumpX-userX);
                            if(skiJumpProxX>40){
                                
                            }
                            else{
                                skiJumpedChecked=true;
                                userJumping=true;
                                timerUserJump=0;
                                user = userJump1;
                                theScore = theScore+50;
                                changeDisplay=true;
                            }
                        }
                        skiJumpY=skiJumpY+4;
                    }
                }
                else if(skiJumpY>exitY){
                    displaySkiJump=false;
                }
            }
        }
        // The jump lasts 15 steps. Steps 0..6 raise the skier 5 pixels each, so 35 in all; steps
        // 7..13 bring the skier back down by the same amount; and on the next step the straight
        // pose returns and userJumping clears.
        if(userJumping){
            if(timerUserJump<=6){
                if(user!=userJump1){
                    user = userJump1;
                }
                userY=userY-5;
                timerUserJump=timerUserJump+1;
            }
            else if(timerUserJump>6&timerUserJump<=13){
                if(user!=userJump2){
                    user = userJump2;
                }
                userY=userY+5;
                timerUserJump=timerUserJump+1;
            }
            else if(timerUserJump>13){
                if(user!=userStraight){
                    user = userStraight;
                    userJumping=false;
                }
            }
        }
        // The hurt bounce goes 20 pixels up over steps 0..4 and 20 back down over steps 5..9.
        // After that the hurt2 pose is set and the skier stops, so UP is needed to move on.
        if(userHitRock){
            if(timerUserHurt<=4){
                if(user!=userHurt1){
                    user = userHurt1;
                }
                userY=userY-4;
                timerUserHurt=timerUserHurt+1;
            }
            else if(timerUserHurt>4&timerUserHurt<=9){
                if(user!=userHurt1){
                    user = userHurt1;
                }
                userY=userY+4;
                timerUserHurt=timerUserHurt+1;
            }
            else if(timerUserHurt>9){
                if(user!=userHurt2){
                    user = userHurt2;
                    userMoving=false;
                    userHitRock=false;
                }
            }
        }
        // Right after a steering key press, motionCycle is 0, so the first steering frame is shown
        // once. Later steps hold the second frame until the key is released.
        if(userMoveRight&!userHitRock&!userJumping){
            if(motionCycle==0){
                user = userRight1;
                motionCycle=1;
            }
            else if(motionCycle==1){
                if(user!=userRight2){
                    user = userRight2;
                }
            }
        }
        if(userMoveLeft&!userHitRock&!userJumping){
            if(motionCycle==0){
                user = userLeft1;
                motionCycle=1;
            }
            else if(motionCycle==1){
                if(user!=userLeft2){
                    user = userLeft2;
                }
            }
        }
        // The skier is drawn after the pole, rocks and ramp but before the checkpoint flags, so
        // the flags cover the skier.
        if(displayPole){
            graphics.drawImage(pole, poleImageX1, poleY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(pole2, poleImageX2, poleY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if(displayRock){
            graphics.drawImage(rock, rockX, rockY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if(displayRock2){
            graphics.drawImage(rock2, rockX2, rockY2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if(displaySkiJump){
            graphics.drawImage(skiJump, skiJumpX, skiJumpY, Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.drawImage(user, userX, userY, Graphics.HCENTER | Graphics.VCENTER);
        if(displayCheckPoint){
            graphics.drawImage(checkPointImage, checkPointImagesX1, checkPointY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(checkPointImage2, checkPointImagesX2, checkPointY, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The banner stays for 11 paints: timerTimeExtended counts 0..10, then hides it and
        // resets.
        if(displayTimeExtended){
            graphics.drawImage(timeExtended, timeExtendedX, timeExtendedY, Graphics.HCENTER | Graphics.VCENTER);
            if(timerTimeExtended>=10){
                timerTimeExtended=0;
                displayTimeExtended=false;
            }
            else{
                timerTimeExtended++;
            }
        }
        
        // The score and time strings are rebuilt only when something changed, not on every paint.
        if(changeDisplay){
            stringTheScore = Integer.toString(theScore);
            timeString = Integer.toString(timeInt);
            changeDisplay=false;
        }
        
        graphics.setColor(0, 0, 0);
        graphics.setFont(theFont);
        
        graphics.drawImage(points, pointsX, pointsY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawString(stringTheScore, scorePosX, scorePosY, Graphics.TOP|Graphics.LEFT);
        
        graphics.drawImage(time, timeImageX, timeImageY, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawString(timeString, timeX, timeY, Graphics.TOP|Graphics.LEFT);
        
        if(gameOver){
            graphics.drawImage(gameover, gameOverX, gameOverY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    /**
     * Stops the repeating timer and schedules a new task once, 100000 ms later, instead of every
     * 100 ms. A new Timer is needed because a cancelled one refuses new tasks.
     */
    public void gameOver(){
        tt.cancel();
        tm.cancel();
        tm = new Timer();
        tt = new XBAnimateTimerTask(this);
        tm.schedule(tt, 100000);
    }
    /**
     * Starts a fresh 100 ms timer and clears the movement, obstacle and animation flags. Score,
     * time and layout are left as they are; showNotify sets those.
     */
    public void reStartSA(){
        tm = new Timer();
        tt = new XBAnimateTimerTask(this);
        tm.schedule(tt, 0, 100);
        
        changeDisplay=false;
        gameOver=false;
        userMoveLeft=false;
        userMoveRight=false;
        
        userMoving=false;
        displayPole=false;
        resetPole=true;
        poleChecked=false;
        resetRock=false;
        displayRock=false;
        rockChecked=false;
        userHitRock=false;
        resetRock2=false;
        displayRock2=false;
        rockChecked2=false;
        displaySkiJump=false;
        resetSkiJump=false;
        userJumping=false;
        skiJumpedChecked=false;
        
        displayCheckPoint=false;
        resetCheckPoint=false;
        checkPointChecked=false;
        
        user = userJump1;
        pole = poleSmall;
        rock = rockSmall;
        skiJump = skiJumpSmall;
        checkPointImage = checkPointSmall;
    }
    protected void hideNotify() {
    }
    
    /**
     * Close stops both timer objects and passes the final score to the midlet.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cmClose) {
            tt.cancel();
            tm.cancel();
            this.hideNotify();
            midlet.RRScore(theScore);
            midlet.RMSScore();
        }
    }
    /**
     * Only records the key for the timer task when the device reports repeat events.
     */
    protected void keyRepeated(int keyCode) {
        if(hasRepeatEvents()){
            tt.repeatKey = true;
            tt.m_keyCode = keyCode;
        }
    }
    /**
     * Maps the key to a game action. UP starts the run and DOWN stops it. LEFT and RIGHT steer by
     * shifting the background 1 pixel within its bounds and every shown obstacle 5 pixels the
     * opposite way. All of these are ignored during a hurt or jump animation.
     */
    protected void keyPressed(int keyCode) {

        keyTest = getGameAction(keyCode);
        switch(keyTest){
            case UP:
                if(!userHitRock&!userJumping){
                    if(!userMoving){
                        userMoving=true;
                        user=userStraight;
                    }
                }
            break;
            
            case LEFT:
                if(!userHitRock&!userJumping){
                    // motionCycle restarts only on a fresh turn, so holding the same direction
                    // does not replay the first steering frame.
                    if(user!=userLeft1&user!=userLeft2){
                        userMoveLeft=true;
                        motionCycle=0;
                        userMoveRight=false;
                    }
                if(bckgrndX<bckgrndMaxX){
                    bckgrndX=bckgrndX+1;
                }
                if(displayPole){
                    poleX=poleX+5;
                    poleImageX2=poleImageX2+5;
                    poleImageX1=poleImageX1+5;
                }
                if(displayRock){
                    rockX=rockX+5;
                }
                if(displayRock2){
                    rockX2=rockX2+5;
                }
                if(displaySkiJump){
                    skiJumpX=skiJumpX+5;
                }
                if(displayCheckPoint){
                    checkPointX=checkPointX+5;
                    checkPointImagesX1=checkPointImagesX1+5;
                    checkPointImagesX2=checkPointImagesX2+5;
                }
            }
            break;
            case RIGHT:
                if(!userHitRock&!userJumping){
                    if(user!=userRight1&user!=userRight2){
                        userMoveRight=true;
                        motionCycle=0;
                        userMoveLeft=false;
                    }
                    if(bckgrndX>bckgrndMinX){
                        bckgrndX=bckgrndX-1;
                    }
                    if(displayPole){
                        poleX=poleX-5;
                        poleImageX2=poleImageX2-5;
                        poleImageX1=poleImageX1-5;
                    }
                    if(displayRock){
                        rockX=rockX-5;
                    }
                    if(displayRock2){
                        rockX2=rockX2-5;
                    }
                    if(displaySkiJump){
                        skiJumpX=skiJumpX-5;
                    }
                    if(displayCheckPoint){
                        checkPointX=checkPointX-5;
                        checkPointImagesX1=checkPointImagesX1-5;
                        checkPointImagesX2=checkPointImagesX2-5;
                    }
                }
            break;
            
            case DOWN:
                if(!userHitRock&!userJumping){
                    if(userMoving){
                        userMoving=false;
                        user=userJump1;
                    }
                }
            break;
            }            
            // Set for every key, whatever its action, so the timer task sees the latest key until
            // it is released.
            tt.repeatKey = true;
            tt.m_keyCode = keyCode;
    }
    /**
     * Ends steering. A moving skier returns to the straight pose, which replaces whatever pose was
     * showing, even during a jump or hurt.
     */
    protected void keyReleased(int keyCode) {
        tt.repeatKey = false;
        motionCycle=0;
        userMoveLeft=false;
        userMoveRight=false;
        if(userMoving){
            if(user!=userStraight){
                user=userStraight;
            }
        }
    }
}
