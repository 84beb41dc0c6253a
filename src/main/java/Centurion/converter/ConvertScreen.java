/*
 * Runs a modal dialog that converts the file under the list cursor into a new ".wav" file next to
 * it, using a background ConvertThread. runConversion sets up the dialog and then loops: it reads
 * keys, moves focus among two quality radio buttons and two soft buttons, and starts or stops the
 * worker. waitForKeys redraws through drawScreen every half frame, which animates the scrolling
 * status line and the progress bar while it waits. Leaving with the left soft button while a
 * worker exists keeps every static field and marks slot 3 of AppState2 as ready, so a later call
 * resumes the same session. Leaving any other way calls reset, which saves quality and priority to
 * a record store, stops the worker and clears all state.
 */
package Centurion.converter;

import Centurion.fm.AppState;
import Centurion.fm.AppState2;
import Centurion.fm.ExternalFiles;
import Centurion.fm.FileSystem;
import Centurion.fm.MainCanvas;
import Centurion.fm.ScreenPainter;
import Centurion.lib.ImageUtil;
import Centurion.lib.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so only one dialog and one worker reference exist at a time; fields keep
 * their values between calls until reset zeroes them.
 */
public final class ConvertScreen {

    /**
     * Null until the start button launches a conversion. It stays non-null across a non-cancelling
     * exit, so the thread keeps running while the screen is closed; only reset sets it back to
     * null.
     */
    public static ConvertThread worker=null;
    /**
     * Thirteen lines from the ru.txt or en.txt resource, chosen by AppState.language; drawScreen
     * indexes them directly, so the resource must supply at least indices 0 to 12.
     */
    static String[] labels;
    /**
     * Blocks the caller until the user leaves the dialog. The value of focus at exit decides the
     * cleanup: 3 means cancel and full reset, any other value keeps the session alive in slot 3.
     */
    public static final void runConversion()throws Exception{
        try {
            AppState.prepare();
            // keyConsumed is set so that the key press that opened this screen is not taken as a fire
            // press inside the loop.
            AppState.keyConsumed=true;
            System.gc();
            // The main header is drawn once before the loop; only the dialog box is redrawn on
            // each frame afterwards.
            ScreenPainter.drawHeaderBar(false,1,1, MainCanvas.width-2, AppState.images[0],
                            AppState.title, MainCanvas.width-10);
            // Box size scales with the text row height. Example: reservedHeight 14 gives a width
            // of 238; on a 176-pixel screen that is too wide, so the width becomes 176-7=169, the
            // height is 14*8+7=119 and boxX is (176-169)/2=3.
            boxWidth=MainCanvas.reservedHeight*17;
            if(boxWidth>=MainCanvas.width)boxWidth=MainCanvas.width-MainCanvas.reservedHeight/2;
            boxHeight=MainCanvas.reservedHeight*8+MainCanvas.reservedHeight/2;
            boxX=(MainCanvas.width-boxWidth)/2;
            boxY = (MainCanvas.height-boxHeight)/2;
            // When the centred box would reach into the bottom strip of reservedHeight+5 pixels,
            // it is pinned to the top instead.
            if(boxY+boxHeight>MainCanvas.height-(MainCanvas.reservedHeight+5))boxY=1;
            // First-time setup runs only when slot 3 is neither kept nor reloaded. On re-entry after
            // a non-cancelling exit, the icon, source name, focus, quality and priority are kept
            // from the earlier session.
            if((!AppState.abortFlags[3])&(!AppState.reloadFlags[3])){
                loadIcon();
                // A missing icon resource aborts the dialog before any slot state is used; reset
                // is called first so slot 3 is left empty.
                if(failed){reset();
                    AppState.showError(
                        AppState.labels[51],
                        AppState.labels[74],
                        false, false, false, true);
                    return;}
                AppState2.slotTitles[3]=AppState.appName;
                AppState2.active[3]=true;
                // The selected list row is topIndex plus cursor, so the file converted is the one
                // highlighted when the dialog opened.
                sourceName=AppState.entries[AppState.topIndex+AppState.cursor];
                // Focus starts on the left soft button, which starts the conversion.
                focus=2;
                // With no saved settings the defaults are quality 0 (8) and thread priority 3.
                if(!loadSettings()){
                    quality=0;
                    priority=3;}
                scrollX=4;
            }
            // The icon is rescaled on every entry, including re-entry, because reset drops it and
            // the header bar needs it at row height.
            icon=ImageUtil.scale(AppState2.slotImages[3],MainCanvas.reservedHeight,MainCanvas.reservedHeight);
            try{
                if(AppState.language==1){
                    labels=TextUtil.readLines("/Centurion/wc/ru.txt",13);
                }else{
                    labels=TextUtil.readLines("/Centurion/wc/en.txt",13);
                }
            }
            catch(Exception exception){
                reset();
                AppState.showError(
                    AppState.labels[51],
                    AppState.labels[74],
                    false, false, false, true);
                return;
            }
            // Both flags are cleared while the dialog is open; only the non-cancelling exit path
            // sets abortFlags[3] back to true.
            AppState.abortFlags[3]=false;
            AppState.reloadFlags[3]=false;
            AppState2.slotReady[3]=false;
            do{
                // The about box draws over the screen, so the frame and main header are repainted
                // and the screen cleared before the dialog is drawn again.
                if(MainCanvas.keyCode==Canvas.KEY_NUM1){
                    drawScreen(false,false);
                    AppState.showInfo(AppState.labels[67],getAboutText());
                    ScreenPainter.drawFrame();
                    ScreenPainter.drawHeaderBar(false,1,1, MainCanvas.width-2, AppState.images[0],
                            AppState.title, MainCanvas.width-10);
                    AppState.clearScreen();
                }
                // Up and down only switch focus between the radio row (0) and the soft buttons (2)
                // while no worker exists. Once a worker is running, focus can only move between 2
                // and 3, so the quality cannot be changed mid-conversion.
                if(((MainCanvas.keyCode==AppState.keyUp)|(MainCanvas.keyCode==Canvas.KEY_NUM2)|(MainCanvas.keyCode==AppState.keyDown)|(MainCanvas.keyCode==Canvas.KEY_NUM8))&(worker==null)){
                    if(focus<2)
                        focus=2;
                    else
                        focus=0;
                }
                // Left and right swap within a pair: 0 with 1 and 2 with 3. The second if is
                // separate, but a value just set to 1 or 0 never matches 2 or 3, so each press
                // moves focus exactly once.
                if((MainCanvas.keyCode==AppState.keyLeft)|(MainCanvas.keyCode==Canvas.KEY_NUM4)|(MainCanvas.keyCode==AppState.keyRight)|(MainCanvas.keyCode==Canvas.KEY_NUM6)){
                    if(focus==0)
                        focus=1;
                    else
                    if(focus==1)
                        focus=0;
                    if(focus==2)
                        focus=3;
                    else
                    if(focus==3)
                        focus=2;
                }
                // Fire acts only after waitForKeys has cleared keyConsumed on a fresh key press. keyConsumed
                // starts true, so a key still held when the screen opens is ignored.
                if((MainCanvas.keyCode==AppState.keyFire)|(MainCanvas.keyCode==Canvas.KEY_NUM5))
                    if(!AppState.keyConsumed){
                        // focus 0 and 1 are the quality radio buttons, 2 and 3 the soft buttons
                        if(focus<2)
                            quality=focus;
                        else
                        {drawScreen(true,true);
                        // The pressed button image stays on screen for four frame delays before
                        // the action runs.
                        Thread.sleep(AppState.frameDelay * 4);
                        if(focus==2&worker==null){
                            drawScreen(false,true);
                            // The last four characters (the extension) are dropped; for example
                            // "song.mp3" becomes "song", which chooseOutputName then extends to a
                            // free ".wav" name.
                            targetName = sourceName.substring(0, sourceName.length()-4);
                            // This sets failed when the output file cannot be created; the worker
                            // is then not started and the status box shows labels[1] on the next
                            // frame.
                            chooseOutputName();
                            if(!failed){
                                // The user picks a value from 1 to 9, starting from the stored
                                // priority; it is used directly as the Java thread priority, so it
                                // stays inside the range Thread accepts.
                                priority = AppState.selectNumber(labels[7], labels[8],
                                        priority, 1, 9);
                                // Both paths are absolute, built from currentDir. Quality is
                                // passed as the radio index, 0 or 1.
                                worker=new ConvertThread(AppState.currentDir+sourceName,AppState.currentDir+targetName,quality);
                                worker.setPriority(priority);
                                worker.start();
                            }
                        }else{
                            // Right button while the worker is in state 0 and not failed: the user
                            // must confirm before cancelling, and declining keeps the loop
                            // running. In every other case the loop exits: the left button while a
                            // worker exists (focus 2, a keep-alive exit), or the right button with
                            // no worker, a failed worker or a worker in any other state (focus 3,
                            // a cancel).
                            if(((focus==3&worker!=null)&(!failed))&&worker.state==0){
                                drawScreen(false,true);
                                if(AppState.confirm(AppState.labels[2],labels[9],true))
                                    break;
                            }else{
                                // Reached with focus 2 when a worker already exists, or with focus
                                // 3 when there is nothing left to confirm.
                                break;
                            }
                        }
                        }
                    }
                // Blocks until a new key arrives and redraws the dialog while waiting; this is
                // what drives the status animation.
                waitForKeys();
            } while(true);
        } // end try
        catch(Throwable oomError) {
            drawScreen(false,true);
            AppState.showError(
                AppState.labels[4],
                AppState.labels[75],
                false,true,false,true);
            focus=3;
        }
        // Cancel path: reset stops the worker and clears slot 3; abortFlags[3] stays false from
        // the clear above, so the next call repeats the first-time setup.
        if(focus==3){
            reset();
            if(AppState.quality>4)
                AppState.quality--;
        }else{
            // Keep-alive path: slot 3 is marked ready and abortFlags[3] set, so the next
            // runConversion skips first-time setup and resumes with the same worker and fields.
            AppState2.slotReady[3]=true;
            AppState.abortFlags[3]=true;
        }
        if(AppState.currentDir.length()>0)
            AppState.refresh(true);
        // keyConsumed is left true on exit so the key that closed this screen is not handled again by the
        // caller.
        AppState.keyConsumed=true;
        System.gc();
    }

    /**
     * Returns once a key is down that was not simply held over from the last call. Fire keys never
     * repeat: they wait for release first. Other keys in repeat mode return again after a short
     * delay while held.
     */
    private static final void waitForKeys()throws Exception{
        // First auto-repeat step: wait up to five half-frame pauses (halfPauses 0 to 4) or until
        // release, then set repeatDone. Later repeats of the same held key wait only one frame
        // delay.
        if(AppState.repeatMode && MainCanvas.keyCode!=AppState.keyFire&&MainCanvas.keyCode!=Canvas.KEY_NUM5){
            drawScreen(true,false);
            if(AppState.repeatDone){
                Thread.sleep(AppState.frameDelay);
            }else{
                int halfPauses = 0;
                do{
                    Thread.sleep(AppState.frameDelay / 2);
                    if(MainCanvas.keyCode==0|halfPauses==4){
                        AppState.repeatDone=true;
                        break;
                    }
                    halfPauses++;
                } while(true);
            }
        }else{
            // Without repeat, the key must be fully released before a new press counts.
            while(MainCanvas.keyCode!=0){
                drawScreen(true,false);
                Thread.sleep(AppState.frameDelay / 2);
            }
        }
        // Polls every half frame, redrawing each time. Any time no key is down, repeatDone is
        // cleared, so the next held key gets the longer first delay again.
        do{
            drawScreen(true,false);
            Thread.sleep(AppState.frameDelay / 2);
            if(MainCanvas.keyCode!=0){
                // Clearing keyConsumed here is what allows the fire handler in runConversion to
                // act on this press.
                AppState.keyConsumed=false;
                break;
            }
            AppState.repeatDone=false;
        } while(true);
    }

    /**
     * Stores the icon in slot 3 and reports the result through failed rather than throwing, so
     * runConversion can reset and show its own error.
     */
    private static final void loadIcon(){
        try{
            AppState2.slotImages[3]=Image.createImage("/Centurion/wc/icon.png");
            failed=false;
        }
        catch(Exception exception){
            failed=true;
        }
    }

    /**
     * Paints the entire dialog from the static fields. active selects the header style and pressed
     * draws the focused soft button as pushed. It has one side effect on state: a worker in state
     * -1 sets failed, which stays true until reset.
     */
    private static final void drawScreen(boolean active, boolean pressed)throws Exception{
        int textWidth;
        int red;
        int green;
        int blue;
        if(worker!=null)
        if(worker.state==-1){
            failed=true;
        }
        // The status strip is filled with palette colour 0 each frame, erasing the previous scroll
        // position before new text is drawn.
        ScreenPainter.drawBevelFill( boxX, boxY, boxWidth, boxHeight);
        ScreenPainter.drawHeaderBar(active, boxX+2, boxY+1, boxX+boxWidth, icon, AppState2.slotTitles[3], boxX+boxWidth-2);
        ScreenPainter.drawSunkenBox( boxX+6, boxY+MainCanvas.reservedHeight+6, boxWidth-11, MainCanvas.reservedHeight, true);
        MainCanvas.graphics.setColor(AppState.palette[0][0],AppState.palette[0][1],AppState.palette[0][2]);
        MainCanvas.graphics.fillRect( boxX+6, boxY+MainCanvas.reservedHeight+6, boxWidth-11,MainCanvas.reservedHeight);
        // failed takes priority over any worker state, so after a failure the status strip shows
        // only labels[1].
        if(failed){
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.icons,
                labels[1],
                boxX+6+2, boxY+MainCanvas.reservedHeight+6, 0, boxX+boxWidth-12);
        }else
        if(worker!=null){
            if(worker.state==0){
                // The status line is rebuilt every frame, so it shows the worker's live counters
                // and current priority.
                String status = (new StringBuffer()).
                append(labels[0]).
                append(". ").
                append(labels[7]).
				append(": ").
				append(priority).
				append(". ").
                append(AppState.labels[54]).
                append(": ").
                append(sourceName).
                append(". ").
                append(labels[10]).
                append(" ").
                append(worker.sourceKhz()).
                append(" ").
                append(labels[3]).
                append(" . ").
                append(labels[11]).
                append(" ").
                append(worker.totalCount()).
                append(" . ").
                append(labels[12]).
                append(" ").
                append(worker.errorCount()).
                append(" . ").
                toString();
                // The measured width of the status text sets where scrolling wraps. Once the
                // offset scrollX passes boxX minus the width, it restarts at boxWidth.
                int statusWidth = TextUtil.textWidth(MainCanvas.sprites, status,  0);
                // Clipping keeps the scrolling text inside the strip so it cannot overdraw the
                // border; the full-screen clip is restored right after drawing.
                MainCanvas.graphics.setClip( boxX+8, boxY+MainCanvas.reservedHeight+6,
                    (boxWidth-MainCanvas.reservedHeight)-MainCanvas.reservedHeight/2,MainCanvas.reservedHeight);
                TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, status,
                    boxX+scrollX, boxY+MainCanvas.reservedHeight+6, 0, boxX+boxWidth-2-6);
                MainCanvas.graphics.setClip(0,0,MainCanvas.width,MainCanvas.height);
                // scroll the status line to the left and wrap around
                scrollX--;
                // Example: with boxX 3 and a status width of 300, scrollX falls by one per frame
                // from its start of 4; when it drops below -297 it jumps to boxWidth, and the text
                // re-enters from the right.
                if(scrollX<boxX-statusWidth)
                    scrollX=boxWidth;
            }
            // State 1 replaces the scrolling line with the fixed text labels[6].
            if(worker.state==1)
                TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, labels[6],
                    boxX+6+2, boxY+MainCanvas.reservedHeight+6, 0, boxX+boxWidth-12);
        }else{
            // Before a conversion starts, the strip just shows the source file name.
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, sourceName,
                boxX+6+2, boxY+MainCanvas.reservedHeight+6, 0, boxX+boxWidth-12);
        }
        // Without a running, non-failed worker, the bar is drawn with the fixed values 1 and 0 in
        // place of the worker's total and done.
        if(!failed&worker!=null)
            ScreenPainter.drawProgressValue( boxX, boxY, boxWidth,boxHeight,
                    boxY+MainCanvas.reservedHeight+MainCanvas.reservedHeight+11,
                    worker.barTotal,worker.barDone);
        else
            ScreenPainter.drawProgressValue( boxX, boxY, boxWidth,boxHeight,
                    boxY+MainCanvas.reservedHeight+MainCanvas.reservedHeight+11,1,0);
        // Colour slot 11 is saved and temporarily replaced by slot 13, which greys out the radio
        // dots while a worker exists. It is restored afterwards because AppState.palette is shared
        // with the rest of the program.
        red=AppState.palette[11][0];
        green=AppState.palette[11][1];
        blue=AppState.palette[11][2];
        if(worker!=null){
            ScreenPainter.drawGroupBox( boxX+6, boxY+MainCanvas.reservedHeight*3+MainCanvas.reservedHeight/2+12,
                    boxWidth-12, MainCanvas.reservedHeight*2+MainCanvas.reservedHeight/5,
                    labels[4],false);
            AppState.palette[11][0]=AppState.palette[13][0];
            AppState.palette[11][1]=AppState.palette[13][1];
            AppState.palette[11][2]=AppState.palette[13][2];
        }else{
            ScreenPainter.drawGroupBox( boxX+6, boxY+MainCanvas.reservedHeight*3+MainCanvas.reservedHeight/2+12,
                    boxWidth-12, MainCanvas.reservedHeight*2+MainCanvas.reservedHeight/5,
                    labels[4],true);
        }
        // The width of "8" plus the unit label sets the x position of the second radio button and
        // its label, so the two options never overlap whatever the language.
        textWidth=TextUtil.textWidth(MainCanvas.tiles, "8 "+labels[3], 1);
        // The filled dot follows quality: 0 marks the first (8) button, any other value marks the
        // second (16).
        if(quality==0){
            ScreenPainter.drawRadioDot( 1, boxX+6+8,
                boxY+MainCanvas.reservedHeight*4+15, true);
            ScreenPainter.drawRadioDot( 1, boxX+6+8+MainCanvas.reservedHeight*2+textWidth,
                boxY+MainCanvas.reservedHeight*4+15, false);
        }else{
            ScreenPainter.drawRadioDot( 1, boxX+6+8,
                boxY+MainCanvas.reservedHeight*4+15, false);
            ScreenPainter.drawRadioDot( 1, boxX+6+8+MainCanvas.reservedHeight*2+textWidth,
                boxY+MainCanvas.reservedHeight*4+15, true);
        }
        AppState.palette[11][0] = red;
        AppState.palette[11][1] = green;
        AppState.palette[11][2] = blue;
        // A different glyph set is used for the option labels while a worker exists, matching the
        // greyed dots and the disabled group box.
        if(worker!=null){
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles,
                "8"+" "+labels[3],
                boxX+6+MainCanvas.reservedHeight+12, boxY+MainCanvas.reservedHeight*4+15, 0, boxX+boxWidth-6);
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles,
                "16"+" "+labels[3],
                boxX+6+MainCanvas.reservedHeight*3+12+textWidth, boxY+MainCanvas.reservedHeight*4+15, 0, boxX+boxWidth-6);
        }else{
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                "8"+" "+labels[3],
                boxX+6+MainCanvas.reservedHeight+12, boxY+MainCanvas.reservedHeight*4+15, 0, boxX+boxWidth-6);
            TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                "16"+" "+labels[3],
                boxX+6+MainCanvas.reservedHeight*3+12+textWidth, boxY+MainCanvas.reservedHeight*4+15, 0, boxX+boxWidth-6);
        }
        String leftLabel;
        // The left soft button shows labels[5] before a conversion and labels[2] once a worker
        // exists.
        if(worker==null){
            leftLabel = labels[5];
        }else{
            leftLabel = labels[2];
        }
        // Focus 2 or 3 highlights one soft button and passes pressed and active only to that one;
        // the other is drawn idle.
        if(focus>1){
            if(focus==2){
                ScreenPainter.drawLeftOption( leftLabel, boxX, boxY, boxWidth, boxHeight, pressed, active);
                ScreenPainter.drawRightOption(AppState.labels[2],
                     boxX, boxY, boxWidth, boxHeight, false, false);
            }else{
                ScreenPainter.drawLeftOption( leftLabel, boxX, boxY, boxWidth, boxHeight, false, false);
                ScreenPainter.drawRightOption(AppState.labels[2],
                     boxX, boxY, boxWidth, boxHeight, pressed, active);
            }
        }else{
            // Focus 0 or 1 puts a corner frame and the marker image around the focused radio
            // button, using the same textWidth offset as the dots, and leaves both soft buttons
            // idle.
            if(focus==0){

                ScreenPainter.drawCornerLines( boxX+15,
                        boxY+MainCanvas.reservedHeight*4+16,
                        MainCanvas.reservedHeight-2, MainCanvas.reservedHeight-2);
                MainCanvas.graphics.drawImage(AppState.images[5], boxX+19,
                        boxY+MainCanvas.reservedHeight*4+18, 20);
            }else
            {
                ScreenPainter.drawCornerLines( boxX+15+MainCanvas.reservedHeight*2+textWidth,
                        boxY+MainCanvas.reservedHeight*4+16,
                        MainCanvas.reservedHeight-2, MainCanvas.reservedHeight-2);
                MainCanvas.graphics.drawImage(AppState.images[5], boxX+19+MainCanvas.reservedHeight*2+textWidth,
                        boxY+MainCanvas.reservedHeight*4+18, 20);
            }
            ScreenPainter.drawLeftOption( leftLabel, boxX, boxY, boxWidth, boxHeight, false, false);
            ScreenPainter.drawRightOption(AppState.labels[2],
                 boxX, boxY, boxWidth, boxHeight, false, false);
        }
        // Everything above draws off-screen; nothing shows until this call.
        ScreenPainter.refreshScreen();
    }

    /**
     * Works only on targetName, which must already lack an extension. Example: if "song.wav" and
     * "song_.wav" both exist, the loop settles on "song__.wav". It then creates that file on the
     * storage chosen by storageType.
     */
    private static final void chooseOutputName()throws Exception{
        String s = ".wav";
            // append underscores until no file with that name exists
            do{
                boolean exists;
                if(AppState.storageType==1){
                    exists=ExternalFiles.exists(AppState.currentDir+targetName+s);
                }else{
                    exists=FileSystem.exists(AppState.currentDir+targetName+s);
                }
                if(!exists)break;
                targetName=targetName+"_";
            } while(true);
            targetName=targetName+s;
            if(AppState.storageType==1){
                // Failure is reported only by setting failed; a successful call leaves failed as
                // it was.
                if(!ExternalFiles.createFile(AppState.currentDir+targetName))
                    failed=true;
            }else if(!FileSystem.createFile(AppState.currentDir+targetName))
                failed=true;
    }

    /**
     * Plain text for the about box, chosen by AppState.language; language 1 gets the escaped
     * literal, any other value gets the English text describing the quality and priority choices.
     */
    private final static String getAboutText(){
        if(AppState.language==1)
            return "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 'Converto' \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0434\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435\u043c \u043a \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435 'Centurion',\u043f\u0440\u0435\u0434\u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u043e \u0434\u043b\u044f \u043a\u043e\u043d\u0432\u0435\u0440\u0442\u0430\u0446\u0438\u0438 \u043c\u0435\u043b\u043e\u0434\u0438\u0439 \u0438\u0437 \u0444\u043e\u0440\u043c\u0430\u0442\u0430 'MP3' \u0432 \u0444\u043e\u0440\u043c\u0430\u0442 'WAV'. \u0418\u043c\u0435\u0435\u0442 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u0432\u044b\u0431\u043e\u0440\u0430 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0430 \u043a\u043e\u043d\u0432\u0435\u0440\u0442\u0430\u0446\u0438\u0438 'WAV' \u043c\u0435\u043b\u043e\u0434\u0438\u0439 8 \u0438 16 \u041a\u0433\u0446. \u0414\u043b\u044f \u0432\u043b\u0430\u0434\u0435\u043b\u044c\u0446\u0435\u0432 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u043e\u0432 Siemens \u0441\u0435\u0440\u0438\u0438 'x65-75' \u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u0442\u0441\u044f \u0432\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u043e 8 \u041a\u0413\u0446,\u043f\u043e\u0441\u043a\u043e\u043b\u044c\u043a\u0443 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u043e 16 \u041a\u0413\u0446 \u0434\u0430\u043d\u043d\u043e\u0433\u043e \u0444\u043e\u0440\u043c\u0430\u0442\u0430 \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f \u0432\u0430\u0448\u0438\u043c\u0438 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430\u043c\u0438. \u041a\u043e\u043d\u0432\u0435\u0440\u0442\u0430\u0446\u0438\u044f,\u043a\u0430\u043a \u043f\u0440\u0430\u0432\u0438\u043b\u043e,\u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u0430 \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0435\u043c\u043a\u0430\u044f \u0438 \u0434\u043e\u043b\u0433\u043e\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u0430\u044f,\u043f\u043e\u044d\u0442\u043e\u043c\u0443 \u043d\u0435 \u0441\u0442\u043e\u0438\u0442 \u0436\u0434\u0430\u0442\u044c \u043c\u0433\u043d\u043e\u0432\u0435\u043d\u043d\u044b\u0445 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432. \u041f\u0435\u0440\u0435\u0434 \u0442\u0435\u043c,\u043a\u0430\u043a \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u043f\u0440\u043e\u0446\u0435\u0441\u0441 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0438\u0442 \u0432\u0430\u043c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c '\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442'. \u0427\u0442\u043e \u044d\u0442\u043e \u0442\u0430\u043a\u043e\u0435? \u0414\u043e\u043f\u0443\u0441\u0442\u0438\u043c,\u0432\u044b \u0438\u043c\u0435\u0435\u0442\u0435 \u043d\u0435 \u0441\u043e\u0432\u0441\u0435\u043c \u043c\u043e\u0449\u043d\u044b\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0438,\u0447\u0442\u043e \u0431\u044b,\u043f\u043e\u0441\u043b\u0435 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043a\u043e\u043d\u0432\u0435\u0440\u0442\u0430\u0446\u0438\u0438,\u043a\u043e\u043d\u0432\u0435\u0440\u0442\u043e\u0440 \u043d\u0435 \u0442\u043e\u0440\u043c\u043e\u0437\u0438\u043b \u0432\u0430\u0448\u0443 \u0441\u0438\u0441\u0442\u0435\u043c\u0443 \u0438 \u0434\u0430\u043b \u0432\u0430\u043c \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u044f\u0442\u044c \u0435\u0449\u0435 \u043a\u0430\u043a\u0438\u0435-\u0442\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f,\u0434\u043b\u044f \u044d\u0442\u043e\u0433\u043e \u0438 \u043f\u0440\u0435\u0434\u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442\u0430. \u0415\u0433\u043e \u043c\u043e\u0436\u043d\u043e \u0437\u0430\u0434\u0430\u0432\u0430\u0442\u044c \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f\u043c\u0438 '\u043e\u0442 1 \u0434\u043e 9' \u0438 \u0447\u0435\u043c \u0432\u044b\u0448\u0435 \u0446\u0438\u0444\u0440\u0430,\u0442\u0435\u043c \u0431\u044b\u0441\u0442\u0440\u0435\u0435 \u0432\u0430\u0448\u0430 \u043c\u0435\u043b\u043e\u0434\u0438\u044f \u043f\u0440\u0435\u0432\u0440\u0430\u0442\u0438\u0442\u0441\u044f \u0438\u0437 'MP3' \u0432 'WAV',\u0438 \u0442\u0435\u043c \u0431\u043e\u043b\u044c\u0448\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0441\u0445\u043e\u0434\u043e\u0432\u0430\u0442\u044c \u043c\u043e\u0449\u043d\u043e\u0441\u0442\u044c \u0432\u0430\u0448\u0435\u0433\u043e \u043f\u0440\u043e\u0446\u0435\u0441\u0441\u043e\u0440\u0430. \u0414\u043b\u044f \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u043e\u0432 Siemens \u0441\u0435\u0440\u0438\u0438 'x65-75' \u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u0442\u0441\u044f \u0432\u044b\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u043d\u0435 \u0432\u044b\u0448\u0435 \u0442\u0440\u0451\u0445,\u0430 \u0434\u043b\u044f \u0431\u043e\u043b\u0435\u0435 \u043c\u043e\u0449\u043d\u044b\u0445 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u043e\u0432 \u043f\u043e \u0443\u0441\u043c\u043e\u0442\u0440\u0435\u043d\u0438\u044e.   Orbisoft."; else
            return "The appendix 'Converto' is addition to the program 'Centurion', is intended for converting of melodies from a format 'MP3' in a format 'WAV'. "+
                    "Has possibility of a choice of quality of converting 'WAV' melodies 8 and 16 KHz. "+
                    "For owners of phones Siemens of a series ' x65-75 ' it is recommended to choose quality 8 KHz as quality 16 KHz the given format is not supported by your phones. "+
                    "Converting, as a rule, procedure expense resource and long-term, therefore it is not necessary to wait for instant results. "+
                    "Before starting process the program will suggest you to establish ' Priority '. What is it ? we Will admit, you have not absolutely powerful phone and, what, "+
                    "after converting start, the converter did not brake your system and has given the chance to you to carry out still any actions, for this purpose and priority installation is intended. "+
                    "It can be set values from 1 to 9 and the above the figure, the faster your melody will turn from 'MP3' in 'WAV', and the more appendix will spend capacity of your processor. "+
                    "For series phones Siemens 'x65-75' it is recommended to expose a priority not above three, and for more powerful phones at discretion."+
                    "   Orbisoft.";
    }

    /**
     * Settings are saved before the fields are zeroed, so the current quality and priority
     * persist. The worker is asked to stop by setting its cancelled flag, given one pause, and
     * joined before the reference is dropped.
     */
    public static final void reset()throws Exception{
        // Saving happens before quality and priority are zeroed; otherwise the stored values would
        // always be 0.
        saveSettings();
        if(worker!=null)
            worker.cancelled=true;
        Thread.sleep(AppState.frameDelay);
        // the stopped worker deletes its WAV before the caller reads the list again
        if(worker!=null)
            worker.join();
        // The remaining fields are returned to their initial values, and slot 3 of AppState2 is
        // emptied so that no stale icon, title or ready flag outlives the session.
        worker=null;
        icon=null;
        sourceName=null;
        targetName=null;
        labels=null;
        boxX=0;
        boxY = 0;
        boxWidth=0;
        boxHeight=0;
        failed=false;
        focus=0;
        quality=0;
        priority=0;
        scrollX=0;
        AppState2.active[3]=false;
        AppState2.slotReady[3]=false;
        AppState2.slotImages[3]=null;
        AppState2.slotTitles[3]=null;
        System.gc();
    }

    /**
     * Stores quality then priority as two big-endian ints (8 bytes) in a store named after the
     * application. If the store already has records, record 1 is overwritten; otherwise a first
     * record is added, which in a new store gets id 1, the id loadSettings reads. Any exception
     * makes it return false.
     */
    private final static boolean saveSettings(){
       try{
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(quality);
            dataoutputstream.writeInt(priority);
            dataoutputstream.close();
            byte bytes[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("Settings_"+AppState.appName, true)).getNumRecords() > 0)
                recordstore.setRecord(1, bytes, 0, bytes.length);
            else
                recordstore.addRecord(bytes, 0, bytes.length);
            recordstore.closeRecordStore();
            return true; }
        catch (Exception exception)
        { return false;}
    }

    /**
     * Reads record 1 back in the order saveSettings wrote it. It returns true only when both ints
     * were read, but quality may already be overwritten when priority fails to read.
     */
    private static final boolean loadSettings()
    {
        RecordStore recordStore = null;
        try {
            //open store
            recordStore = RecordStore.openRecordStore("Settings_"+AppState.appName, true);
            //get record
            byte bytes[] = recordStore.getRecord(1);
            ByteArrayInputStream recordInputStream = new ByteArrayInputStream(bytes);
            DataInputStream datainputstream;
            quality = (datainputstream = new
                DataInputStream(recordInputStream)).readInt();
                priority = datainputstream.readInt();
                datainputstream.close();
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            // the store opened above is closed when record 1 is missing or short
            try { recordStore.closeRecordStore(); } catch (Exception e) {}
            return false;
        }
    }

    /**
     * Header icon for the dialog, scaled to row height from the image held in slot 3.
     */
    static Image icon = null;
    /**
     * File name only, without the directory; the directory is always taken from
     * AppState.currentDir.
     */
    static String sourceName;
    /**
     * Output name; it has no extension until chooseOutputName adds ".wav".
     */
    static String targetName;
    static int boxX;
    static int boxY;
    static int boxWidth;
    static int boxHeight;
    /**
     * 0 and 1 are the quality radio buttons; 2 is the left soft button (start) and 3 the right one
     * (cancel or exit).
     */
    static int focus;
    /**
     * Index of the selected radio button, 0 for 8 and 1 for 16, passed unchanged to ConvertThread.
     */
    static int quality;
    /**
     * Thread priority from 1 to 9 once the user has picked it; it is 0 only after reset.
     */
    static int priority;
    /**
     * Horizontal offset of the status text from boxX; it decreases by one per drawn frame and
     * wraps as described in drawScreen.
     */
    static int scrollX;
    /**
     * Set by a missing icon, a failed output file creation or a worker in state -1. It changes the
     * status text and blocks both the start action and the cancel confirmation.
     */
    static boolean failed;
}
