/*
 * Runs a full-screen image viewer over a list of image files, with a scrolling toolbar of 16
 * actions: save as BMP or PNG, delete, pan, previous and next, zoom, rotate, layout switch, camera
 * capture, minimize and about. show() is the entry point: on a fresh start it loads strings and
 * icons, builds the file list and button states, then loops handling a key, painting the frame and
 * image, and waiting for the next key until closed or minimized. All state is static and shared
 * with one animator thread, which only swaps currentImage and advances frameIndex, so work that
 * replaces the image or decoder is wrapped in stopAnimation and startAnimation. loadCurrent reads
 * the current list entry and fitImage derives viewport, centering, scroll flags and button states
 * from its size. Layout and the photo counter persist in a record store between sessions.
 */
package Centurion.image;

import Centurion.fm.AppState;
import Centurion.fm.AppState2;
import Centurion.fm.ExternalFiles;
import Centurion.fm.FileSystem;
import Centurion.fm.Gallery;
import Centurion.fm.MainCanvas;
import Centurion.fm.ScreenPainter;
import Centurion.lib.ImageUtil;
import Centurion.lib.TextUtil;
import Centurion.lib.bmp.ImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable only for the GIF animator; each constructor call starts a new animator
 * thread, while every other member is static, so one viewer state exists per application.
 */
public final class ImageViewer implements Runnable {

    // icons of main toolbar, first is the scaled application icon
    private static Image[] toolbarIcons;

    // disabled version of toolbar icons
    private static Image[] toolbarIconsOff;

    // navigation buttons image
    private static Image[] navButtons;

    // local strings
    private static String[] strings;

    // list of files to view
    private static String[] fileList;

    // files count
    private static int fileCount;

    // current file name
    private static String fileName;

    // current file index
    private static int fileIndex;

    // image or animation to be drawn
    private static Image currentImage;

    // message to user
    private static String message;

    // gif decoder
    private static GifDecoder gifDecoder;

    // full screen layout
    private static boolean compactLayout;

    // break image viewer
    private static boolean exitRequested;

    // if animation needed
    private static boolean animating;

    // toolbar slots number
    private static int buttonCount;

    // total gif frame count
    private static int frameCount;

    // frame index for animation
    private static int frameIndex;

    // image viewport size
    private static int viewWidth;

    /**
     * Both viewport sizes are recomputed by computeViewport; in the standard layout each one
     * shrinks by the scrollbar thickness when the image overflows the other axis.
     */
    private static int viewHeight;

    // main image painting point
    private static int imageX;

    /**
     * Screen coordinates where paintImage draws the image's top-left corner; centerImage sets them
     * and panLoop shifts them, so they go below the viewport origin when the image is larger than
     * the viewport.
     */
    private static int imageY;

    // current image size
    private static int imageWidth;

    /**
     * Re-read from currentImage on each main-loop pass and in fitImage, so they track the zoomed
     * or rotated image, not the dimensions stored in the file.
     */
    private static int imageHeight;

    // image panning offset from center
    private static int panX;

    /**
     * How far the image has been moved away from its centered position; positive when the image
     * moved left or up. drawScreen uses it to place the scroller, and fitImage resets it to zero.
     */
    private static int panY;

    // scrollbar visible flag
    private static boolean scrollableX;

    /**
     * Set by fitImage when the image is taller than the viewport; it enables vertical panning in
     * panLoop and the vertical scrollbar in drawScreen.
     */
    private static boolean scrollableY;

    // top y point of main toolbar
    private static int toolbarY;

    // allows zoom buttons update
    private static boolean autoFit;

    // rotation angle of current image
    private static int rotation;

    // current image zoom percentage
    private static int zoomPercent;

    // zoom and rotation step
    private static int zoomStep;

    // selection of toolbar items
    private static int selectedButton;

    // scroll index of main toolbar
    private static int scrollOffset;

    // button pressed flags
    private static boolean[] buttonPressed;

    // button enabled flags
    private static boolean[] buttonEnabled;

    // set when a file was removed from list
    private static boolean removedFromList;

    // access to current directory
    private static boolean writable;

    // photos taken, numbering the new names
    private static int photoCount;

    // animator thread loop flag
    private static boolean running;

    // thread to draw animations
    private static Thread thread;

    // for language change detection
    private static int langVersion;

    // animator thread constructor
    public ImageViewer() {
        // The flag is set before start so run enters its loop; stopAnimation and reset clear it to
        // end the loop.
        running = true;

        // draw gif animations
        thread = new Thread(this);
        // Priority 4 sits just below Thread.NORM_PRIORITY (5), so the frame switcher yields to the
        // key loop thread at normal priority.
        thread.setPriority(4);
        thread.start();
    }

    // main procedure
    public final static void show() throws Exception {
        // Collects garbage before anything is loaded, since the viewer allocates icon strips,
        // whole images and GIF frames next.
        System.gc();

        // paint header bar
        ScreenPainter.drawHeaderBar(false, 1, 1, MainCanvas.width - 2,
                AppState.images[0], AppState.title, MainCanvas.width - 10);

        // show wait icon until internal data initialization
        if (!AppState.abortFlags[1] &
                !AppState.reloadFlags[1]) {
            // Neither flag set means a fresh start, neither a return from minimize nor a reload,
            // so a loading popup is drawn and redrawn before each stage with its last argument
            // rising 3, 6, 9, 12.
            ScreenPainter.drawLoadingPopup(true, AppState.appName, 12, 3);
        }

        // load local strings
        loadStrings();

        // show error if not loaded
        if (strings == null) {
            // Without the string table nothing can be labelled, so the popup is hidden, an error
            // shown and show returns before any state or slot flag is touched.
            ScreenPainter.drawLoadingPopup(false, AppState.appName, 12, 3);

            AppState.showError(AppState.labels[51], AppState.labels[74],
                    false, false, false, true);

            System.gc();

            return;
        }

        // if image viewer started first time in this session
        if (!AppState.abortFlags[1] &
                !AppState.reloadFlags[1]) {
            // Fresh-start path: icons first, because initView, drawToolbar and every layout
            // calculation read toolbarIcons[1] for the icon size.
            ScreenPainter.drawLoadingPopup(true, AppState.appName, 12, 6);

            // load toolbar icons
            loadIcons();

            // show error if not loaded
            if (toolbarIcons == null | navButtons == null) {
                // loadIcons nulls both arrays on failure, so either being null means the toolbar
                // cannot be drawn and the viewer gives up the same way as for missing strings.
                ScreenPainter.drawLoadingPopup(false, AppState.appName, 12, 6);

                AppState.showError(AppState.labels[51], AppState.labels[74],
                        false, false, false, true);

                System.gc();

                return;
            }

            ScreenPainter.drawLoadingPopup(true, AppState.appName, 12, 9);

            // The list is built before initButtons, because prev, next and remove are enabled only
            // when fileCount exceeds 1.
            scanFiles();

            ScreenPainter.drawLoadingPopup(true, AppState.appName, 12, 12);

            // init image viewer
            initView();
            // initView runs first: it zeroes imageWidth and imageHeight, so the reduce button
            // check in initButtons stays off until fitImage decides after the first load.
            initButtons();
        } else if (AppState.abortFlags[1] &
                AppState.reloadFlags[1]) {

            // rescan files
            scanFiles();

            // Both flags set means a reload was requested while the viewer was kept in memory, so
            // the list is rebuilt and viewing restarts at the first file with zoom and rotation
            // cleared.
            fileIndex = 0;

            initButtons();

            zoomPercent = 0;
            rotation = 0;
        } else {
            // Exactly one flag set: the viewer resumes with its existing list, so only write
            // access is rechecked, as the current directory may differ from when it was minimized.
            buttonEnabled[0] = canWriteHere();

            buttonEnabled[1] = buttonEnabled[0];

            writable = buttonEnabled[0];
        }

        // refresh when needed
        if (langVersion != AppState.langVersion) {
            // loadNavButtons also stamps langVersion, so this refresh runs once per change of
            // AppState.langVersion.
            AppState.refreshStrings();

            loadNavButtons();
        }

        // Loads and fits the current file; with an empty list it shows a message image instead, so
        // currentImage is non-null before the loop reads its size.
        loadCurrent();

        // Clearing both flags here lets the loop treat a later abortFlags[1] as a fresh minimize
        // request from handleKeys.
        AppState.abortFlags[1] = false;
        AppState.reloadFlags[1] = false;
        AppState2.slotReady[1] = false;

        System.gc();

        // Each pass handles a pending key, re-reads the image size, checks for exit, then repaints
        // and waits; waitForInput returns only once a key is down and marked unconsumed.
        try {
            // start main loop
            while (true) {
                // check if key typed but not consumed yet
                if (MainCanvas.keyCode != 0 & !AppState.keyConsumed) {
                    // Only unconsumed keys are handled, so one press is not processed twice across
                    // passes.
                    handleKeys();
                }

                // get image size
                imageWidth = currentImage.getWidth();
                imageHeight = currentImage.getHeight();

                // check if break needed
                if (exitRequested | AppState.abortFlags[1]) {
                    // stop animated gif loop
                    stopAnimation();
                    // The animator is stopped and joined before leaving, so no thread keeps
                    // swapping frames once the viewer closes or is minimized.
                    break;
                }

                // Collects garbage once per pass, since zoom, rotation and file changes in
                // handleKeys leave old images behind.
                System.gc();

                // paint image viewer's main panel
                drawScreen(true, true);

                // paint current image or animation
                paintImage();

                // wait for next key
                waitForInput();
            }
        } catch (OutOfMemoryError e) {
            // clearMessage drops any message image and scrollbars and redraws the frame without
            // highlights before the error box; then close releases everything, because an
            // out-of-memory state cannot be resumed.
            clearMessage();

            AppState.showError(AppState.labels[4], AppState.labels[75],
                    false, true, false, true);

            close();
        } catch (Exception e) {
            clearMessage();

            AppState.showError(AppState.labels[4], AppState.labels[75],
                    false, true, false, true);

            close();
        }

        // minimized or closed
        if (AppState.abortFlags[1]) {
            // Minimized: the state stays in memory and slotReady marks the viewer resumable; the
            // pressed flag is cleared so the minimize icon is not drawn pressed on return.
            buttonPressed[1] = false;
            AppState2.slotReady[1] = true;
        } else {
            // Closed for good: close saves settings and frees memory. The close and minimize keys
            // also read AppState.quality above 4 to choose how the last frame is drawn.
            close();

            if (AppState.quality > 4) {
                AppState.quality--;
            }
        }

        // file manager data may be changed after saving image
        if (AppState.currentDir.length() > 0) {
            // Saving, deleting or capturing may have changed the directory, so the file manager
            // listing is refreshed whenever a directory is open.
            AppState.refresh(true);
        }

        System.gc();
    }

    // frees used memory and resets image viewer state
    public final static void close() throws Exception {
        // reset saves settings before clearing fields, because compactLayout and photoCount are
        // lost once it resets them.
        reset();

        // main viewer done its job
        AppState2.active[1] = false;
        AppState2.slotReady[1] = false;
    }

    // wait for keypress delay
    private final static void waitForInput() throws Exception {
        // wait if set and fire not pressed
        if (AppState.repeatMode & MainCanvas.keyCode != AppState.keyFire &
                MainCanvas.keyCode != Canvas.KEY_NUM5) {
            // The animator thread only swaps currentImage and never paints, so every waiting loop
            // repaints the image itself while a GIF plays.
            if (animating) {
                paintImage();
            }

            // Repeat mode with a non-fire key: the first repeat waits longer, later repeats only
            // one frame delay.
            ScreenPainter.refreshScreen();

            // pause till keypress delay
            if (!AppState.repeatDone) {
                // Initial repeat delay: half-frame sleeps until release or the 17th sleep; with
                // frameDelay 100 that is at most 17 × 50 = 850 ms before repeatDone turns on.
                int i = 0;

                while (true) {
                    // Half-frame sleeps keep the release check and any running animation
                    // responsive during the delay.
                    Thread.sleep(AppState.frameDelay / 2);

                    // The delay ends on release or when the counter reaches 16; repeatDone makes
                    // later passes take the short single-frame branch.
                    if (MainCanvas.keyCode == 0 | i == 16) {
                        AppState.repeatDone = true;
                        break;
                    }

                    i++;
                }
            } else {
                // control interface refresh rate
                Thread.sleep(AppState.frameDelay);
            }
        } else {
            // wait for key release
            while (MainCanvas.keyCode != 0) {
                // Fire, or repeat mode off: nothing happens until the key is released, so one
                // press runs one toolbar action only.
                if (animating) {
                    paintImage();
                }

                ScreenPainter.refreshScreen();

                Thread.sleep(AppState.frameDelay / 2);
            }
        }

        // wait while no keypress
        while (true) {
            // Polls until a key is down; if a held repeat key is still down this exits after one
            // half-frame sleep, which produces key repeat.
            if (animating) {
                paintImage();
            }

            ScreenPainter.refreshScreen();

            Thread.sleep(AppState.frameDelay / 2);

            // confirm that key pressed
            if (MainCanvas.keyCode != 0) {
                // Marks the new key unconsumed so show's next pass hands it to handleKeys.
                AppState.keyConsumed = false;
                break;
            }

            // Reached only while no key is down, so the long initial delay applies again to the
            // next press.
            AppState.repeatDone = false;
        }
    }

    // draws gif animations in separate thread
    public final void run() {
        // Each pass sleeps for the decoder's delay of the frame about to be shown, then swaps it
        // in; stopAnimation interrupts the sleep, and the exception handler lets the loop recheck
        // running.
        while (running) {
            try {
                // The delay comes first, so after a restart the frame already on screen stays up
                // for its own delay before the next one appears.
                Thread.sleep(gifDecoder.getDelay(frameIndex));

                // Only the shared reference changes; the key loop's waiting code paints it on its
                // next refresh.
                currentImage = gifDecoder.getFrame(frameIndex);

                // Once the last frame has been taken, the counter restarts at the first frame.
                if (frameIndex == frameCount - 1) {
                    frameIndex = -1;
                }

                frameIndex++;
            } catch (Exception e) {
            }
        }
    }

    // starts animator thread
    private final static void startAnimation() {
        // Only multi-frame GIFs set animating, so static images never get an animator thread.
        if (animating) {
            new ImageViewer();
        }
    }

    // stops animating
    private final static void stopAnimation() {
        // animating and frameIndex are left as they are, so a later startAnimation resumes the
        // same GIF from the frame it reached.
        if (animating) {
            // The thread is signalled to stop, woken from its frame delay and joined, so that a
            // new animation never runs beside it.
            running = false;

            // wait until animation stops
            try {
                // join blocks until run returns, so the next constructor's running = true cannot
                // be undone by the old thread.
                thread.interrupt();
                thread.join();
            } catch (Exception e) {
            }
        }
    }

    // handle interface keys
    private final static void handleKeys() throws Exception {
        // Selections 0 to buttonCount cover the left arrow, buttonCount − 1 icon slots and the
        // right arrow. An icon's action number is selectedButton + scrollOffset, checked against
        // buttonEnabled[action − 1]. Example: buttonCount 7, scrollOffset 3, selection 2 gives
        // action 5, previous file, gated by buttonEnabled[4].
        if (MainCanvas.keyCode == AppState.keyLeft |
                MainCanvas.keyCode == Canvas.KEY_NUM4) {
            // move selection left
            selectedButton--;

            // Moving left from the left arrow wraps to the right arrow.
            if (selectedButton < 0) {
                selectedButton = buttonCount;
            }
        }

        if (MainCanvas.keyCode == AppState.keyRight |
                MainCanvas.keyCode == Canvas.KEY_NUM6) {
            // move selection right
            selectedButton++;

            // Moving right from the right arrow wraps back to the left arrow.
            if (selectedButton > buttonCount) {
                selectedButton = 0;
            }
        }

        // perform actions
        if (MainCanvas.keyCode == AppState.keyFire |
                MainCanvas.keyCode == Canvas.KEY_NUM5) {

            // scroll toolbar by left button
            if (selectedButton == 0 & scrollOffset <= 16 - buttonCount) {
                // The arrow is drawn pressed and held for four frame delays so the press is
                // visible. The offset may reach 17 − buttonCount, where the last visible slot
                // shows action 16; with buttonCount 7, offset 10 shows actions 11 to 16.
                buttonPressed[0] = true;
                drawToolbar(true);
                ScreenPainter.refreshScreen();
                Thread.sleep(AppState.frameDelay * 4);
                // The left arrow raises the offset, moving later actions into view; the right
                // arrow lowers it back toward 0.
                scrollOffset++;
                buttonPressed[0] = false;

                return;
            }

            // scroll toolbar by right button
            if (selectedButton == buttonCount & scrollOffset > 0) {
                buttonPressed[2] = true;
                drawToolbar(true);
                ScreenPainter.refreshScreen();
                Thread.sleep(AppState.frameDelay * 4);
                scrollOffset--;
                buttonPressed[2] = false;

                return;
            }

            // save image as
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 1 &
                    buttonEnabled[0]) {
                // The animation is stopped for the whole dialog because saving replaces
                // currentImage and may drop gifDecoder.
                stopAnimation();
                buttonPressed[1] = true;
                drawScreen(false, false);
                paintImage();
                saveAsDialog();
                buttonPressed[1] = false;
                startAnimation();

                return;
            }

            // delete file
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 2 &
                    buttonEnabled[1]) {
                // Delete is confirmed first; the image is repainted without toolbar focus so the
                // dialog appears over a still frame.
                buttonPressed[1] = true;
                stopAnimation();
                drawScreen(false, false);
                paintImage();

                // The question is built from four labels around the displayed file name, which has
                // its directory removed.
                boolean delete = AppState.confirm(AppState.labels[33],
                        AppState.labels[29] + " " + AppState.labels[35] + " " +
                        fileName + " " + AppState.labels[36], true);

                if (delete) {
                    showWaitIcon();

                    boolean done;

                    // storageType 1 selects the ExternalFiles backend, any other value FileSystem;
                    // the same split is used for write checks, existence checks and writes.
                    if (AppState.storageType == 1) {
                        done = ExternalFiles.deleteFile(fileList[fileIndex]);
                    } else {
                        done = FileSystem.deleteFile(fileList[fileIndex]);
                    }

                    // The delete failed, so the same file is reloaded; loadCurrent also restarts
                    // its animation.
                    if (!done) {
                        AppState.showError(AppState.labels[4],
                                AppState.labels[38], false, true, false, true);

                        loadCurrent();
                    } else {
                        // After a successful delete the entry leaves the list and the file now at
                        // fileIndex is shown with fresh zoom and rotation.
                        zoomPercent = 0;
                        rotation = 0;
                        removeFile();

                        loadCurrent();
                    }
                } else {
                    // Cancelled: the animation stopped for the dialog resumes.
                    startAnimation();
                }

                buttonPressed[1] = false;

                return;
            }

            // close image viewer
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 3) {
                // The last frame is drawn with the header highlighted; quality above 4 leaves the
                // toolbar inactive, otherwise it stays active.
                buttonPressed[1] = true;

                if (AppState.quality > 4) {
                    drawScreen(true, false);
                } else {
                    drawScreen(true, true);
                }

                paintImage();
                ScreenPainter.refreshScreen();

                // show checks this right after handleKeys returns, in the same pass, and then
                // breaks out of the loop.
                exitRequested = true;

                return;
            }

            // pan image
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 4 &
                    buttonEnabled[3]) {
                // panLoop keeps control until fire is pressed again; the animation stays stopped
                // meanwhile, so frames do not change while the image moves.
                stopAnimation();
                panLoop();
                startAnimation();

                return;
            }

            // show previous file
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 5 &
                    buttonEnabled[4]) {
                stopAnimation();

                // Previous file wraps from the first entry to the last, and zoom and rotation
                // reset for the new image.
                flashButton();

                fileIndex--;

                // With fileCount 5 and fileIndex 0, the index wraps to 4.
                if (fileIndex < 0) {
                    fileIndex = fileCount - 1;
                }

                rotation = 0;
                zoomPercent = 0;

                loadCurrent();

                return;
            }

            // show next file
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 6 &
                    buttonEnabled[5]) {
                stopAnimation();

                flashButton();

                fileIndex++;

                // Next file wraps from the last entry back to 0.
                if (fileIndex > fileCount - 1) {
                    fileIndex = 0;
                }

                rotation = 0;
                zoomPercent = 0;

                loadCurrent();

                return;
            }

            // remove current file from list
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 7 &
                    buttonEnabled[6]) {
                stopAnimation();

                flashButton();

                // Only the list changes, the file stays on disk; removedFromList selects the "list
                // emptied" message if nothing is left.
                removeFile();

                removedFromList = true;
                zoomPercent = 0;
                rotation = 0;

                loadCurrent();

                return;
            }

            // toggle full screen layout
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 8) {
                flashButton();

                // Switching layout moves the toolbar between below the top reserved area and the
                // screen top, which changes the viewport origin and size.
                if (compactLayout) {
                    compactLayout = false;
                    toolbarY = MainCanvas.reservedHeight + 6;
                } else {
                    compactLayout = true;
                    toolbarY = 2;
                }

                // The message image's background color depends on layout, so it is rendered again.
                if (message != null) {
                    renderMessage();
                }

                // With autoFit off, fitImage recomputes geometry but updateButtons does nothing,
                // so zoom and rotate buttons keep their states across the switch.
                autoFit = false;
                fitImage();
                autoFit = true;

                return;
            }

            // enlarge image
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 9 &
                    buttonEnabled[8]) {
                flashButton();

                // zoomPercent accumulates in steps of zoomStep (10), and loadCurrent rereads the
                // file and scales from its original size; at 20 a 100×80 image becomes 120×96.
                zoomPercent = zoomPercent + zoomStep;

                loadCurrent();

                return;
            }

            // reduce image
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 10 &
                    buttonEnabled[9]) {
                flashButton();

                zoomPercent = zoomPercent - zoomStep;

                loadCurrent();

                return;
            }

            // rotate image
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 12 &
                    buttonEnabled[11]) {
                flashButton();

                // Rotation moves in 10-degree steps inside 0..350; from 0 one step left gives −10,
                // which wraps to 350.
                rotation = rotation - zoomStep;

                if (rotation < 0) {
                    rotation = 350;
                }

                loadCurrent();

                return;
            }

            // rotate image
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 13 &
                    buttonEnabled[12]) {
                flashButton();

                rotation = rotation + zoomStep;

                // From 350 one step right gives 360, which wraps to 0.
                if (rotation >= 360) {
                    rotation = 0;
                }

                loadCurrent();

                return;
            }

            // capture photo
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 14 &
                    buttonEnabled[13]) {
                stopAnimation();

                // Capture runs only while neither slot 0 nor slot 2 is active; otherwise an error
                // is shown and the animation resumes. That branch has no return, but the later
                // checks test actions 15 and 16 and cannot match.
                if (!AppState2.active[0] &
                        !AppState2.active[2]) {
                    flashButton();

                    capturePhoto();

                    return;
                }

                // photo cannot be captured now
                buttonPressed[1] = true;
                // Only the toolbar is redrawn, with the icon pressed, before the error box.
                drawToolbar(false);
                AppState.showError(AppState.labels[51],
                        strings[13], false, false, false, true);
                buttonPressed[1] = false;
                startAnimation();
            }

            // minimize image viewer
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 15) {
                buttonPressed[1] = true;

                if (AppState.quality > 4) {
                    drawScreen(true, false);
                } else {
                    drawScreen(true, true);
                }

                paintImage();
                ScreenPainter.refreshScreen();

                // Minimize keeps all state; show sees the flag right after handleKeys, stops the
                // animation and marks the slot ready instead of closing.
                AppState.abortFlags[1] = true;

                return;
            }

            // show about
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton + scrollOffset == 16) {
                stopAnimation();
                buttonPressed[1] = true;
                drawScreen(false, false);
                paintImage();

                // The about text is chosen by language inside getAboutText; the animation resumes
                // once the box is dismissed.
                AppState.showInfo(AppState.labels[67], getAboutText());

                buttonPressed[1] = false;
                startAnimation();
            }
        }
    }

    // pan image by pressing keys
    private final static void panLoop() throws Exception {
        // The focused icon is drawn pressed for the whole pan session, so the toolbar shows that
        // pan mode is active.
        buttonPressed[1] = true;

        // fire key still held since entering
        boolean keyPressed = true;

        // image movement limits
        int minimumX;
        int minimumY;

        // The minimums are the viewport's top-left corner, matching the origin used by centerImage
        // and paintImage for each layout.
        if (!compactLayout) {

            minimumX = 6;
            minimumY = MainCanvas.reservedHeight +
                    toolbarIcons[1].getHeight() + 19;

        } else {
            minimumX = 0;
            minimumY = toolbarIcons[1].getHeight() + 9;
        }

        // user control loop
        while (true) {
            // The fire press that opened pan mode is still down, so the exit check waits for a
            // release first.
            if (MainCanvas.keyCode == 0) {
                keyPressed = false;
            }

            // step counter, movement speeds up while key held
            int i = 10;

            // pan up
            if ((MainCanvas.keyCode == AppState.keyDown |
                    MainCanvas.keyCode == Canvas.KEY_NUM8) & scrollableY &&
                    imageY + imageHeight > minimumY + viewHeight) {

                // While the key stays down, each redraw moves the image by i / 10 pixels with i
                // rising by one per redraw: 1 pixel for the first 10 redraws, 2 for the next 10,
                // and so on; i restarts at 10 on each outer pass.
                do {
                    // Down or 8 moves the image up, bringing its lower part into view, while panY
                    // grows by the same amount.
                    int shift = i / 10;

                    // Stops before a step would bring the image's bottom edge to or above the
                    // viewport's bottom edge, so the image cannot move past its end.
                    if (imageY + imageHeight - shift <= minimumY + viewHeight) {
                        break;
                    }

                    // imageY and panY change in opposite directions, so panY keeps the offset from
                    // the centered position that the scroller uses.
                    imageY = imageY - shift;
                    panY = panY + shift;

                    // redraw screen
                    i = nextStep(i);
                } while (MainCanvas.keyCode != 0);
            }

            // pan down
            if ((MainCanvas.keyCode == AppState.keyUp |
                    MainCanvas.keyCode == Canvas.KEY_NUM2) & scrollableY &&
                    imageY < minimumY) {

                do {
                    int shift = i / 10;

                    // Up or 2 moves the image down until its top edge would reach the viewport
                    // top.
                    if (imageY + shift >= minimumY) {
                        break;
                    }

                    imageY = imageY + shift;
                    panY = panY - shift;

                    // redraw screen
                    i = nextStep(i);
                } while (MainCanvas.keyCode != 0);
            }

            // pan left
            if ((MainCanvas.keyCode == AppState.keyRight |
                    MainCanvas.keyCode == Canvas.KEY_NUM6) & scrollableX &&
                    imageX + imageWidth > minimumX + viewWidth) {

                do {
                    int shift = i / 10;

                    // Right or 6 moves the image left until its right edge would reach the
                    // viewport's right edge, increasing panX.
                    if (imageX + imageWidth - shift <= minimumX + viewWidth) {
                        break;
                    }

                    imageX = imageX - shift;
                    panX = panX + shift;

                    // redraw screen
                    i = nextStep(i);
                } while (MainCanvas.keyCode != 0);
            }

            // pan right
            if ((MainCanvas.keyCode == AppState.keyLeft |
                    MainCanvas.keyCode == Canvas.KEY_NUM4) & scrollableX &&
                    imageX < minimumX) {

                do {
                    int shift = i / 10;

                    if (imageX + shift >= minimumX) {
                        break;
                    }

                    imageX = imageX + shift;
                    panX = panX - shift;

                    // redraw screen
                    i = nextStep(i);
                } while (MainCanvas.keyCode != 0);
            }

            // exit on new fire press
            if ((MainCanvas.keyCode == AppState.keyFire |
                    MainCanvas.keyCode == Canvas.KEY_NUM5) & !keyPressed) {
                buttonPressed[1] = false;

                break;
            }

            // The outer loop also redraws when no movement happens, so the screen stays current
            // while waiting for keys.
            drawScreen(true, true);
            paintImage();
            ScreenPainter.refreshScreen();
        }
    }

    // redraws screen and returns next step counter
    private final static int nextStep(int step) throws Exception {
        // redraw screen
        drawScreen(true, true);
        paintImage();
        ScreenPainter.refreshScreen();

        // The counter grows by one per redraw, and the caller's shift = step / 10 turns that into
        // acceleration.
        return step + 1;
    }

    // flash pressed button on toolbar
    private final static void flashButton() throws Exception {
        // Shows the focused icon pressed for four frame delays, then clears the flag; the next
        // drawScreen paints it released.
        buttonPressed[1] = true;

        drawToolbar(true);

        ScreenPainter.refreshScreen();

        // With frameDelay 100 the pressed look lasts 400 ms.
        Thread.sleep(AppState.frameDelay * 4);

        buttonPressed[1] = false;
    }

    // paint main screen
    private final static void drawScreen(boolean headerActive,
            boolean toolbarActive) throws Exception {
        // The standard layout draws the whole frame: background, header, toolbar, image border,
        // file name and size fields, and scrollbars; the compact layout fills black and draws only
        // the toolbar.
        if (!compactLayout) {
            // background
            ScreenPainter.drawBevelFill(0, 0, MainCanvas.width - 1,
                    MainCanvas.height - (MainCanvas.reservedHeight + 6));

            // main header bar
            ScreenPainter.drawHeaderBar(headerActive, 1, 1, MainCanvas.width - 2,
                    toolbarIcons[0], AppState.appName,
                    MainCanvas.width - 10);

            // icon toolbar
            drawToolbar(toolbarActive);

            // image area border
            ScreenPainter.drawSunkenBox(6,
                    MainCanvas.reservedHeight +
                    toolbarIcons[1].getHeight() + 19,
                    MainCanvas.width - 12, MainCanvas.height -
                    (MainCanvas.reservedHeight * 2 + 14) - 7 -
                    (MainCanvas.reservedHeight +
                    toolbarIcons[1].getHeight() + 19), true);

            // width of image size field
            AppState.textWidth = TextUtil.textWidth(MainCanvas.sprites,
                    "0000x0000", 1);

            // file name field
            ScreenPainter.drawSunkenBox(6, MainCanvas.height -
                    (MainCanvas.reservedHeight * 2 + 14), MainCanvas.width -
                    18 - AppState.textWidth, MainCanvas.reservedHeight + 2,
                    true);

            // file name field background
            MainCanvas.graphics.setColor(
                    AppState.palette[0][0],
                    AppState.palette[0][1],
                    AppState.palette[0][2]);

            // The name field is filled with palette 0 over its sunken box, so an earlier, longer
            // name does not show through.
            MainCanvas.graphics.fillRect(6, MainCanvas.height -
                    (MainCanvas.reservedHeight * 2 + 14), MainCanvas.width -
                    18 - AppState.textWidth, MainCanvas.reservedHeight + 2);

            // image size field
            ScreenPainter.drawSunkenBox(12 + (MainCanvas.width - 18 -
                    AppState.textWidth), MainCanvas.height -
                    (MainCanvas.reservedHeight * 2 + 14), AppState.textWidth,
                    MainCanvas.reservedHeight + 2, true);

            // draw file name
            if (fileCount != 0) {
                // Without files there is no name to show, and the field stays blank.
                TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                        fileName, 8, MainCanvas.height -
                        (MainCanvas.reservedHeight * 2 + 13), 0,
                        MainCanvas.width - 14 - AppState.textWidth);
            }

            // draw image size line
            if (message == null) {
                // A message replaces the image, so its dimensions are not shown; the field width
                // comes from the width of the text "0000x0000".
                TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                        imageWidth + "x" + imageHeight, 14 +
                        (MainCanvas.width - 18 - AppState.textWidth), MainCanvas.height -
                        (MainCanvas.reservedHeight * 2 + 13), 0,
                        MainCanvas.width - 4);
            }

            // horizontal scrollbar
            if (scrollableX) {

                // scrollbar position
                int barY = MainCanvas.reservedHeight +
                        toolbarIcons[1].getHeight() + 19 + viewHeight;

                // scroller size
                int scrollerWidth = viewWidth - (imageWidth -
                        viewWidth) / (imageWidth / viewWidth);

                // paint scrollbar
                MainCanvas.graphics.setColor(
                        AppState.palette[5][0],
                        AppState.palette[5][1],
                        AppState.palette[5][2]);

                // The horizontal bar lies just below the viewport; computeViewport already shrank
                // viewHeight by this thickness. Example: viewWidth 100, imageWidth 250 gives a
                // scroller of 100 − 150 / 2 = 25. It starts centered at 6 + 37 and moves by panX /
                // (150 / 75), so panX from −75 to 75 shifts it by about ±37.
                MainCanvas.graphics.fillRect(6, barY, viewWidth,
                        MainCanvas.reservedHeight / 3 * 2);

                // bevel scroller
                ScreenPainter.drawBevelFill(6 + (viewWidth - scrollerWidth) / 2 +
                        panX / ((imageWidth - viewWidth) / (viewWidth - scrollerWidth)),
                        barY + 2, scrollerWidth,
                        MainCanvas.reservedHeight / 3 * 2 - 3);
            }

            // vertical scrollbar
            if (scrollableY) {

                // scrollbar position
                int barX = MainCanvas.width - MainCanvas.reservedHeight /
                        3 * 2 - 6;

                int barY = MainCanvas.reservedHeight +
                        toolbarIcons[1].getHeight() + 19;

                // scroller size
                int scrollerHeight = viewHeight - (imageHeight -
                        viewHeight) / (imageHeight / viewHeight);

                // paint scrollbar
                MainCanvas.graphics.setColor(
                        AppState.palette[5][0],
                        AppState.palette[5][1],
                        AppState.palette[5][2]);

                // The vertical bar sits at the right edge of the viewport, using the same formulas
                // as the horizontal one with heights and panY.
                MainCanvas.graphics.fillRect(barX, barY,
                        MainCanvas.reservedHeight / 3 * 2, viewHeight);

                // bevel scroller
                ScreenPainter.drawBevelFill(barX + 1,
                        barY + (viewHeight - scrollerHeight) / 2 + panY /
                        ((imageHeight - viewHeight) / (viewHeight - scrollerHeight)),
                        MainCanvas.reservedHeight / 3 * 2 - 2, scrollerHeight);
            }
        } // end standard layout
        else {

            // compact layout

            MainCanvas.graphics.setColor(0, 0, 0);
            // Compact layout paints everything above the bottom bar black, so the image is shown
            // on black with only the toolbar over it.
            MainCanvas.graphics.fillRect(0, 0, MainCanvas.width,
                    MainCanvas.height - (MainCanvas.reservedHeight + 6));

            // icon toolbar
            drawToolbar(toolbarActive);
        }
    }

    // paint horizontal top toolbar
    private final static void drawToolbar(boolean toolbarActive) {
        // button and icon sizes
        int size = toolbarIcons[1].getWidth();
        // Button pitch is icon width + 5, and buttonCount + 1 buttons are centered. Example: width
        // 176 and 16-pixel icons give buttonCount 7, so 8 buttons × 21 = 168 and startX = 2 + 4 =
        // 6.
        int iconHeight = toolbarIcons[1].getHeight();

        // first button point
        int startX = 2 + (MainCanvas.width - (size + 5) *
                (buttonCount + 1)) / 2;

        // toolbar background
        ScreenPainter.drawBevelFill(0, toolbarY - 1, MainCanvas.width,
                size + 7);

        // toolbar bevels
        if (!compactLayout) {

            ScreenPainter.drawSeparator(0, toolbarY - 2, MainCanvas.width);
            ScreenPainter.drawSeparator(0, toolbarY + size + 6, MainCanvas.width);
        }

        // paint scroll left button, inactive at the end
        if (buttonCount == 17 | scrollOffset == 17 -
                buttonCount) {

            // The left arrow uses its inactive image when all 16 actions fit (buttonCount 17) or
            // the offset is already at its maximum, 17 − buttonCount.
            MainCanvas.graphics.drawImage(navButtons[2],
                    startX + (size - navButtons[0].getWidth()) / 2,
                    toolbarY + 2 +
                    (iconHeight - navButtons[0].getHeight()) / 2, Graphics.TOP |
                    Graphics.LEFT);
        } else {
            MainCanvas.graphics.drawImage(navButtons[0],
                    startX + (size - navButtons[0].getWidth()) / 2,
                    toolbarY + 2 +
                    (iconHeight - navButtons[0].getHeight()) / 2, Graphics.TOP |
                    Graphics.LEFT);
        }

        // bevel box
        ScreenPainter.drawSunkenBox(startX, toolbarY + 2, size + 1,
                iconHeight + 1, buttonPressed[0]);

        // draw cursor
        if (selectedButton == 0 & toolbarActive) {
            MainCanvas.graphics.drawImage(AppState.images[5],
                    startX + (size + 1 - AppState.images[5].getWidth()) / 2,
                    toolbarY + 2 +
                    (iconHeight + 1 - AppState.images[5].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // point to next icon
        startX = startX + size + 6;

        // icon index for every toolbar action
        int[] icons = {
            1,
            11,
            12,
            15,
            6,
            7,
            10,
            8,
            2,
            3,
            14,
            4,
            5,
            13,
            16,
            9
        };

        // buttons pointer
        int i = 1;

        // draw available icons
        for (int j = 0; j <= buttonCount - 2; j = j + 1) {
            // Slot j shows action j + scrollOffset + 1: the enabled array is indexed by action −
            // 1, and icons[] maps it to a sprite in the normal or disabled strip.
            if (buttonEnabled[j + scrollOffset]) {
                MainCanvas.graphics.drawImage(toolbarIcons[icons[j + scrollOffset]],
                        startX, toolbarY + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                MainCanvas.graphics.drawImage(toolbarIconsOff[icons[j + scrollOffset]],
                        startX, toolbarY + 3, Graphics.TOP | Graphics.LEFT);
            }

            // focus rect positioning
            if (selectedButton > 0 & selectedButton < buttonCount &
                    selectedButton == i) {

                ScreenPainter.drawSunkenBox(startX - 1, toolbarY + 2,
                        size + 1, iconHeight + 1, buttonPressed[1]);

                if (toolbarActive) {
                    MainCanvas.graphics.drawImage(AppState.images[5],
                            startX + (size + 1 -
                            AppState.images[5].getWidth()) / 2,
                            toolbarY + 2 + (iconHeight + 1 -
                            AppState.images[5].getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            // Icons sit one pixel closer than the first step from the left arrow; the extra pixel
            // is taken back before the right arrow is drawn.
            startX = startX + size + 5;
            i++;
        }

        startX = startX - 1;

        // paint scroll right button, inactive at the start
        if (buttonCount == 17 | scrollOffset == 0) {
            // The right arrow uses its inactive image when nothing is scrolled or all actions fit.
            MainCanvas.graphics.drawImage(navButtons[3], startX + 1 +
                    (size - navButtons[1].getWidth()) / 2, toolbarY + 2 +
                    (iconHeight - navButtons[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            MainCanvas.graphics.drawImage(navButtons[1], startX + 1 +
                    (size - navButtons[1].getWidth()) / 2, toolbarY + 2 +
                    (iconHeight - navButtons[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // bevel box
        ScreenPainter.drawSunkenBox(startX, toolbarY + 2, size + 1,
                iconHeight + 1, buttonPressed[2]);

        // draw cursor
        if (selectedButton == buttonCount & toolbarActive) {
            MainCanvas.graphics.drawImage(AppState.images[5],
                    startX + (size + 1 - AppState.images[5].getWidth()) / 2,
                    toolbarY + 2 + (iconHeight + 1 -
                    AppState.images[5].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // load toolbar icons
    private final static void loadIcons() {
        // Any failure in this block leaves both icon arrays null, which show reports as an error;
        // saveImage also calls this to rebuild icons it freed.
        try {
            // load application icon
            AppState2.slotImages[1] = Image.createImage("/Centurion/iv/icon.png");

            // navButtons are built through the same path used when the language changes, which
            // also stamps langVersion.
            loadNavButtons();

            // allocate icons array
            toolbarIcons = new Image[17];

            // use scaled icon
            toolbarIcons[0] = Image.createImage(ImageUtil.scale(
                    AppState2.slotImages[1], MainCanvas.reservedHeight,
                    MainCanvas.reservedHeight));

            // load main bar icons
            Image icons1 = Image.createImage("/Centurion/iv/icons_1.png");

            // horizontal offset
            int left = 0;

            // crop icons
            for (int i = 1; i <= 16; i = i + 1) {
                // crop 16x16 bitmap from associated place
                toolbarIcons[i] = ImageUtil.crop(icons1, left, 0, 16, 16);

                // Crops 16 sprites of 16×16 from a horizontal strip at x = 0, 16, …, 240 into
                // slots 1 to 16; slot 0 is the scaled application icon.
                left = left + 16;
            }

            // load disabled icons
            toolbarIconsOff = new Image[17];

            // disabled buttons image
            Image icons2 = Image.createImage("/Centurion/iv/icons_2.png");

            // horizontal offset and number position
            int offset = 0;

            // The disabled strip holds 12 sprites, placed at these icon numbers; other positions
            // of toolbarIconsOff stay null.
            int[] pos = {
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                10,
                11,
                13,
                14,
                15
            };

            // crop disabled icons
            for (int i = 0; i <= 11; i = i + 1) {
                // The i-th disabled sprite sits at x = 16 × i in the strip, and its position comes
                // from pos.
                toolbarIconsOff[pos[i]] = ImageUtil.crop(icons2, offset, 0, 16, 16);

                offset = offset + 16;
            }

            // The return skips the nulling below, which is reached only through the exception
            // handler.
            return;
        } catch (Exception e) {
        }

        // no icons
        toolbarIcons = null;
        // navButtons is nulled as well, because show's check treats either null array as a failed
        // load.
        navButtons = null;
    }

    // prepare navigation buttons
    private final static void loadNavButtons() {
        // Pure black pixels in the arrow strip are recolored to palette entry 11, so the arrows
        // follow the theme; the four 5×9 arrows sit at x = 0, 5, 10 and 15.
        try {

            // allocate array
            navButtons = new Image[4];

            // navigation buttons image
            Image buttons = Image.createImage("/Centurion/iv/b.png");

            // recolor black to theme color
            Image recolored = ImageUtil.recolor(buttons, 0, 0, 0,
                    AppState.palette[11][0], AppState.palette[11][1],
                    AppState.palette[11][2]);

            // left arrow
            navButtons[0] = ImageUtil.crop(recolored, 0, 0, 5, 9);

            // right arrow
            navButtons[1] = ImageUtil.crop(recolored, 5, 0, 5, 9);

            // inactive left arrow
            navButtons[2] = ImageUtil.crop(recolored, 10, 0, 5, 9);

            // inactive right arrow
            navButtons[3] = ImageUtil.crop(recolored, 15, 0, 5, 9);
        } catch (Exception e) {
        }

        // Stamped even if loading failed, so show's language check does not retry on every start.
        langVersion = AppState.langVersion;
    }

    // load strings
    private final static void loadStrings() {
        try {
            // select language
            if (AppState.language == 1) {
                // Language 1 selects one text file and every other value the other; 17 lines are
                // read, indexed 0 to 16 as strings[].
                strings = TextUtil.readLines("/Centurion/iv/ru.txt", 17);
            } else {
                strings = TextUtil.readLines("/Centurion/iv/en.txt", 17);
            }

            // Returns before the nulling below, which runs only when reading failed.
            return;
        } catch (Exception e) {
        }

        // file read error
        strings = null;
    }

    // build list of files to view
    private final static void scanFiles() {
        // list limited to 200 files
        fileList = new String[200];

        // A rebuilt list starts with removedFromList cleared, so an empty result shows the "no
        // files" message, not "all removed".
        removedFromList = false;

        // elements count for fast access
        fileCount = 0;

        // use selected files if any
        if (AppState.lastPicked > -1) {
            // With a multi-selection, pickedFiles indices 0 to lastPicked are scanned and only
            // images are kept, in picked order.
            for (int i = 0; i <= AppState.lastPicked; i = i + 1) {
                // pickedFiles entries are passed to isImage as they are, while the other branch
                // prefixes currentDir.
                if (AppState.isImage(AppState.pickedFiles[i])) {

                    fileList[fileCount] = AppState.pickedFiles[i];

                    fileCount++;
                }
            }

            // AppState.sortFileList is called after collecting; fileList keeps the order in which
            // entries were added.
            AppState.sortFileList();
        } else // add source file
        {
            // default value if no source file
            String openedFile = "";

            // add source file
            if (AppState.isImage(AppState.currentDir +
                    AppState.entries[AppState.topIndex + AppState.cursor])) {
                // Without a multi-selection, the file under the cursor goes first, so the initial
                // fileIndex 0 shows what was opened.
                fileList[fileCount] = AppState.currentDir +
                        AppState.entries[AppState.topIndex + AppState.cursor];

                // The opened path is remembered so the directory scan below does not add it a
                // second time.
                openedFile = fileList[fileCount];

                fileCount++;
            }

            // add other files
            for (int i = 1; i <= AppState.itemCount; i = i + 1) {
                // Directory entries are read from index 1 through itemCount, and only image names
                // are added.
                if (AppState.isImage(AppState.entries[i]) &
                        !openedFile.equals(AppState.currentDir + AppState.entries[i])) {
                    fileList[fileCount] = AppState.currentDir + AppState.entries[i];

                    fileCount++;

                    // list is full
                    if (fileCount == 200) {
                        // The directory branch stops at the array capacity of 200 entries.
                        break;
                    }
                }
            }
        }
    }

    // remove current file from list
    private final static void removeFile() {
        // the current file is the last one: the list just shrinks
        if (fileCount - fileIndex == 1) {
            // Removing the last entry: the slot is blanked and the index steps back, so the new
            // last file becomes current; removing the only file leaves fileCount 0 and fileIndex
            // −1.
            fileList[fileIndex] = "";
            fileCount--;
            fileIndex--;
        } else {
            // Otherwise the last entry moves into the gap, which changes order: with 5 files and
            // fileIndex 1, entry 4 moves to 1, fileCount becomes 4, and the former last file is
            // shown next.
            fileList[fileIndex] = fileList[fileCount - 1];
            fileList[fileCount - 1] = "";
            fileCount--;
        }

        // empty list - disable file buttons
        if (fileCount == 0) {
            // With no files left, save, delete, prev, next and remove are disabled; addFile turns
            // them back on.
            buttonEnabled[0] = false;
            buttonEnabled[1] = false;
            buttonEnabled[4] = false;
            buttonEnabled[5] = false;
            buttonEnabled[6] = false;
        }
    }

    // add new file to list
    private final static void addFile() throws Exception {
        // add new file to list as current
        fileList[fileCount] = fileName;

        // Appends fileName, which holds the full saved path at this point, and makes it current,
        // so the following loadCurrent shows the saved file.
        fileIndex = fileCount;

        fileCount++;

        // enable file buttons
        buttonEnabled[0] = true;
        // The file buttons are enabled even when the list holds just this one file.
        buttonEnabled[1] = true;
        buttonEnabled[4] = true;
        buttonEnabled[5] = true;
        buttonEnabled[6] = true;
    }

    // init image viewer data
    private final static void initView() {
        // add to opened apps list
        AppState2.slotTitles[1] = AppState.appName;
        // Marks slot 1 as an open application titled with the app name; reset and close clear the
        // active flag.
        AppState2.active[1] = true;

        exitRequested = false;

        imageWidth = 0;
        imageHeight = 0;

        rotation = 0;
        zoomPercent = 0;
        // zoomStep serves both zoom, in percent, and rotation, in degrees, so each press changes
        // either by 10.
        zoomStep = 10;

        // autoFit is on during normal viewing; the layout switch and out-of-memory recovery turn
        // it off briefly to keep button states.
        autoFit = true;

        // paint cursor on loading
        selectedButton = 0;

        // Starts with the toolbar unscrolled and the cursor on the left arrow.
        scrollOffset = 0;

        // Opens at the first entry, which scanFiles made the cursor file when there was no
        // multi-selection.
        fileIndex = 0;

        // calculate toolbar slots
        buttonCount = MainCanvas.width / (toolbarIcons[1].getWidth() + 5) - 1;

        // Slots are the screen width divided by the button pitch minus one, capped at 17, where
        // the 16 actions plus both arrows all fit.
        if (buttonCount > 17) {
            buttonCount = 17;
        }

        // Three pressed flags: 0 for the left arrow, 1 for the focused icon slot, 2 for the right
        // arrow.
        buttonPressed = new boolean[3];

        // read saved layout and save count
        loadSettings();

        // toolbar position for layout
        if (!compactLayout) {
            // compactLayout comes from loadSettings, so the toolbar position is set only after
            // loading.
            toolbarY = MainCanvas.reservedHeight + 6;
        } else {
            toolbarY = 2;
        }
    }

    // reset image viewer
    private final static void reset() {
        // keep settings
        saveSettings();

        // free memory
        toolbarIcons = null;
        // Icon arrays and strings are released, so the next fresh show must reload them.
        toolbarIconsOff = null;
        navButtons = null;

        strings = null;

        fileList = null;

        fileCount = 0;
        fileName = null;
        fileIndex = 0;

        currentImage = null;

        message = null;

        gifDecoder = null;

        exitRequested = false;

        // dispose animation
        animating = false;

        buttonCount = 0;

        frameCount = 0;
        frameIndex = 0;

        viewWidth = 0;
        viewHeight = 0;

        imageX = 0;
        imageY = 0;

        imageWidth = 0;
        imageHeight = 0;

        panX = 0;
        panY = 0;

        scrollableX = false;
        scrollableY = false;

        toolbarY = 0;

        autoFit = false;

        rotation = 0;
        zoomPercent = 0;
        zoomStep = 0;

        selectedButton = 0;
        scrollOffset = 0;
        buttonPressed = null;
        buttonEnabled = null;
        removedFromList = false;

        writable = false;

        photoCount = 0;

        // terminate animator thread
        running = false;
        // Clearing running ends the animator loop after its current sleep; the thread is not
        // joined here, but show calls stopAnimation before closing.
        thread = null;

        // remove from opened apps list
        AppState2.active[1] = false;

        // Zeroing langVersion makes the next start reload the navigation arrows.
        langVersion = 0;

        // Collects garbage after releasing every image, array and the decoder.
        System.gc();
    }

    // prepare buttons
    private final static void initButtons() {
        // reset enabled array
        buttonEnabled = new boolean[16];

        // save and delete buttons depend on directory access
        buttonEnabled[0] = canWriteHere();

        // Delete follows save, since both need write access to the current directory; writable
        // keeps the value for later restores.
        buttonEnabled[1] = buttonEnabled[0];

        writable = buttonEnabled[0];

        // Close, layout switch, minimize and about (indices 2, 7, 14, 15) need no file or image,
        // so they start enabled.
        buttonEnabled[2] = true;
        buttonEnabled[7] = true;
        buttonEnabled[14] = true;
        buttonEnabled[15] = true;

        // enable prev. next and remove buttons
        if (fileCount > 1) {
            // Prev, next and remove need at least two files to have any effect.
            buttonEnabled[4] = true;
            buttonEnabled[5] = true;
            buttonEnabled[6] = true;
        }

        // enable reduce if image can be shrinked
        if (imageWidth >= 11 | imageHeight >= 11) {
            // An early guess at the reduce button; fitImage's updateButtons decides it again once
            // an image is loaded.
            buttonEnabled[9] = true;
        }

        // enable capture photo button by default
        buttonEnabled[13] = true;
    }

    // checks access to current directory
    private final static boolean canWriteHere() {
        // Write access is checked with the backend matching the storage type in use.
        if (AppState.storageType == 1) {
            return ExternalFiles.canWrite(AppState.currentDir);
        } else {
            return FileSystem.canWrite(AppState.currentDir);
        }
    }

    // string about
    private final static String getAboutText() {
        // Language 1 selects the first text, matching the string file choice in loadStrings.
        if (AppState.language == 1) {
            return "Колизей-самый большой из древнеримских амфитеатров " +
                    "и одно из самых примечательных сооружений в мире." +
                    "В данном случае это просмотрщик графических файлов " +
                    "'BMP,GIF,PNG,JPG',который является дополнительным " +
                    "приложением к программе 'Centurion'." +
                    "Программа имеет удобный интерфейс,схожий с интерфейсом " +
                    "некоторых графических просмотрщиков операционной системы Windows." +
                    "Открывает вышеперечисленные форматы файлов,при условии," +
                    "если их поддерживает ваш телефон,за исключением формата " +
                    "'GIF и BMP'." +
                    "Эти форматы программа открывает даже,если телефон их " +
                    "не поддерживает." +
                    "Открытый вами,графический файл можно увеличить,уменьшить," +
                    "повернуть на произвольный угол,если разрешение изображения " +
                    "не привышает разрешения вашего экрана телефона." +
                    "Также можно делать снимки с фотокамеры и сохранять их." +
                    "Приложение сохраняет файлы в форматы 'BMP и PNG'." +
                    "При сохранении изображения в формат 'BMP 256 цветов' " +
                    "существует возможность использования фильтра 'Floyd-Steinberg'," +
                    "который в некотором случае улучшает качество изображения." +
                    "Программа имеет функцию сворачивания и два режима просмотра." +
                    "Из нее можно удалять ненужные вам файлы." +
                    "Возможен просмотр группы выбранных файлов." +
                    "Есть поддержка 'GIF' анимации." +
                    "При запущенном плеере,доступ к фотокамере телефона ограничен." +
                    "   QSoft.";
        } else {
            return "Collosseo-most big from ancient Roman amphitheatres and one " +
                    "of the most remarkable constructions in the world. " +
                    "In this case it is a browser of graphic files 'BMP, GIF, " +
                    "PNG, JPG' which is the additional appendix to the program " +
                    "' Centurion '.Program has the convenient interface similar " +
                    "to the interface of some graphic browsers of operational " +
                    "system Windows.Opend the formats set forth above of files, " +
                    "under a condition if they are supported by your phone, " +
                    "except for a format 'GIF and BMP'.The program opens formats " +
                    "even if phone does not support them. Opened by you, the graphic " +
                    "file can be increased, reduced, turned on any corner, " +
                    "if the image permission not exceeds permissions of your screen phone. " +
                    "Also it is possible to do pictures from a camera and to keep them. " +
                    "The appendix keeps files in formats 'BMP and PNG'. " +
                    "In image preservation a format 'BMP 256 colours' exist possibility " +
                    "of use of the filter 'Floyd-Steinberg' which in some case " +
                    "improves quality of the image. The program has function " +
                    "of turning and two modes of viewing. It is possible " +
                    "to delete files unnecessary you from it. " +
                    "Viewing of group of the chosen files is possible. " +
                    "There is a support 'GIF' animations. At the started player, " +
                    "access to phone camera is limited.   QSoft.";
        }
    }

    // load current image
    private final static void loadCurrent() {
        // if current file exists
        if (fileCount != 0) {
            // show wait icon once viewport is known
            if (viewWidth + viewHeight != 0) {
                // The wait icon is centered in the viewport, so it is drawn only once
                // computeViewport has run; on the first load both sizes are still zero.
                showWaitIcon();
            }

            // get current file name
            fileName = fileList[fileIndex];

            // Only the part after the last '/' is shown and offered for saving; fileList keeps
            // full paths for I/O.
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

            // The previous decoder is dropped before reading, so two GIFs are never held in memory
            // at once.
            gifDecoder = null;

            // load current image
            try {
                // read gif files
                if (fileList[fileIndex].endsWith(".gif") |
                        fileList[fileIndex].endsWith(".GIF")) {
                    // GIFs are recognised by a lower- or upper-case extension and decoded by the
                    // app's own GifDecoder; other files go to the platform decoder.
                    animating = true;

                    // connection to local file
                    InputConnection connection;

                    connection = (InputConnection) Connector.open(
                            "file:///" + fileList[fileIndex]);

                    // get data input stream
                    InputStream is = connection.openInputStream();

                    // read from stream
                    gifDecoder = new GifDecoder();

                    try {
                        // read consumes the whole stream; the finally block closes stream and
                        // connection even when decoding fails.
                        gifDecoder.read(is);

                        // get frame count for animations
                        frameCount = gifDecoder.getFrameCount();

                        // first frame
                        frameIndex = 0;
                        // The animator starts from frame 0, shown here before the first delay
                        // passes.
                        currentImage = gifDecoder.getFrame(frameIndex);
                    } finally {
                        // close resources
                        is.close();
                        connection.close();
                    }

                    // if only one frame in file
                    if (frameCount < 2) {
                        // A single-frame GIF is a still image. With no decoded frames, the
                        // platform decoder gets a try, and if it fails too the error message path
                        // is taken.
                        animating = false;

                        // no frames decoded
                        if (frameCount < 1) {
                            loadPlainImage();
                        }
                    } else {
                        // Two or more frames start the animator; updateButtons then disables zoom
                        // and rotation while it runs.
                        startAnimation();
                    }
                } else {
                    // Non-GIF files go to Image.createImage; a failure falls into the exception
                    // handler below.
                    loadPlainImage();
                }

                // restore toolbar image buttons
                buttonEnabled[0] = writable;
                buttonEnabled[1] = writable;

                // A null message lets fitImage run updateButtons and drawScreen show the size
                // field; renderMessage had disabled save and delete, which are restored just
                // above.
                message = null;
            } // image could not be read
            catch (Exception e) {
                // When the platform cannot decode a BMP, the app's own ImageDecoder is tried; only
                // if that also fails is the error shown.
                if (fileList[fileIndex].endsWith(".bmp") |
                        fileList[fileIndex].endsWith(".BMP")) {
                    // loadBmp returns false on any exception, out-of-memory error or null image.
                    if (!loadBmp()) {
                        // disable animating
                        animating = false;

                        // use message to report error
                        message = AppState.labels[23] + " " + AppState.labels[56];
                        // The error text becomes a small image that takes currentImage's place;
                        // delete stays available so an unreadable file can still be removed.
                        renderMessage();

                        // keep delete button available
                        buttonEnabled[1] = writable;

                        // disable buttons
                        disableZoom();
                    }
                } else {
                    // disable animating
                    animating = false;

                    // use message to report error
                    message = AppState.labels[23] + " " + AppState.labels[56];
                    renderMessage();

                    // keep delete button available
                    buttonEnabled[1] = writable;

                    // disable buttons
                    disableZoom();
                }
            } // image is too complicated to render
            catch (OutOfMemoryError e) {
                // Out of memory while decoding: garbage is collected first, then the same message
                // image is built.
                System.gc();

                // disable animating
                animating = false;

                // use message to report error
                message = AppState.labels[23] + " " + AppState.labels[56];
                renderMessage();

                // keep delete button available
                buttonEnabled[1] = writable;

                // disable buttons
                disableZoom();
            }

            // get image size and position
            fitImage();

            // rotate and set zoom. operations can be unsupported or excessive
            try {
                // apply rotation
                if (buttonEnabled[11] &
                        buttonEnabled[12] &
                        rotation != 0) {

                    // Rotation applies only when both rotate buttons are enabled; updateButtons
                    // allows that only for non-animated images whose area fits within the
                    // screen's.
                    currentImage = ImageUtil.rotate(currentImage, rotation);
                }

                // apply zoom
                if (buttonEnabled[8] &
                        buttonEnabled[9] &
                        zoomPercent != 0) {

                    // Zoom is relative to the size fitImage read just before: imageWidth +
                    // imageWidth × zoomPercent / 100. With zoomPercent −30 a 200×100 image becomes
                    // 140×70.
                    currentImage = ImageUtil.scale(currentImage,
                            imageWidth + (imageWidth * zoomPercent) / 100,
                            imageHeight + (imageHeight * zoomPercent) / 100);
                }

                // Geometry and buttons are recomputed only when the image was transformed.
                if (rotation != 0 | zoomPercent != 0) {
                    // calculate image size and position
                    fitImage();
                }
            } // image is too complicated to zoom
            catch (OutOfMemoryError e) {
                System.gc();

                // If either zoom or rotation was zero, the failure is treated as unrecoverable:
                // zoom and rotation buttons are disabled and both values cleared.
                if (zoomPercent == 0 | rotation == 0) {
                    // disable all zoom
                    disableZoom();
                    zoomPercent = 0;
                    rotation = 0;
                } else {
                    // disable zoom in
                    buttonEnabled[8] = false;

                    // Otherwise the zoom goes back one step and the image is scaled again at that
                    // size; enlarge stays disabled.
                    zoomPercent = zoomPercent - zoomStep;

                    currentImage = ImageUtil.scale(currentImage,
                            imageWidth + (imageWidth * zoomPercent) / 100,
                            imageHeight + (imageHeight * zoomPercent) / 100);

                    // calculate image size and position
                    autoFit = false;
                    // autoFit is off so updateButtons cannot re-enable enlarge, which would repeat
                    // the failing zoom on the next press.
                    fitImage();
                    autoFit = true;
                }
            } // other exceptions
            catch (Exception e) {
                // image zoom out exception, disable zoom out
                buttonEnabled[9] = false;

                // Any other failure is treated as an over-reduction, per the comment above: one
                // zoom step is undone and reduce is disabled.
                zoomPercent = zoomPercent + zoomStep;

                currentImage = ImageUtil.scale(currentImage,
                        imageWidth + (imageWidth * zoomPercent) / 100,
                        imageHeight + (imageHeight * zoomPercent) / 100);

                // calculate image size and position
                autoFit = false;
                // As in the branch above, autoFit is paused to keep reduce disabled.
                fitImage();
                autoFit = true;
            }

            System.gc();
        } // no available files for viewing
        else {
            // Empty list: strings[7] is shown after user removals and strings[6] otherwise, each
            // as a rendered message image.
            if (removedFromList) {
                message = strings[7];

                // no icon, use image instead
                renderMessage();
            } else {
                message = strings[6];

                // no icon, use image instead
                renderMessage();
            }

            // no animations
            animating = false;

            // need to update viewport
            fitImage();

            System.gc();
        }
    }

    // load image supported by the phone
    private final static void loadPlainImage() throws Exception,
            OutOfMemoryError {

        // no animation
        animating = false;

        // connection to local file
        InputConnection connection = (InputConnection) Connector.open(
                "file:///" + fileList[fileIndex]);

        // get data input stream
        InputStream is = connection.openInputStream();

        // Image.createImage reads the whole stream; the streams are closed in finally and errors
        // propagate to loadCurrent's handlers.
        try {
            // load image from input stream
            currentImage = Image.createImage(is);
        } finally {
            // close resources
            is.close();
            // Connection is closed after its stream, in reverse order of opening.
            connection.close();
        }

        System.gc();
    }

    // decode bmp file the phone cannot open
    private final static boolean loadBmp() {
        // Never throws: exceptions and out-of-memory errors become false, so loadCurrent can fall
        // back to its error message.
        try {

            // no animation
            animating = false;

            // connection to local file
            InputConnection connection = (InputConnection) Connector.open(
                    "file:///" + fileList[fileIndex]);

            // get data input stream
            InputStream is = connection.openInputStream();

            // read from stream
            ImageDecoder decoder = new ImageDecoder();

            try {
                // The decoder reads the BMP from the stream and builds an Image that getImage
                // returns.
                decoder.read(is);

                // get image for drawing
                currentImage = decoder.getImage();
            } finally {
                // close resources
                decoder.close();
                // The decoder is closed before the stream and connection, in finally, so all three
                // are released even when decoding fails.
                is.close();
                connection.close();
            }
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }

        // A decoder that returned no image counts as a failure too.
        if (currentImage == null) {
            return false;
        }

        return true;
    }

    // updates all image painting data
    private final static void fitImage() {
        // set image size
        imageWidth = currentImage.getWidth();
        // fitImage is called after each change to currentImage; it runs size, viewport, scroll
        // flags, centering, then button states, in that order, because each step reads the ones
        // before.
        imageHeight = currentImage.getHeight();

        // no scrollbars
        scrollableX = false;
        scrollableY = false;

        // no panning
        panX = 0;
        // Any pan is discarded, so a new or resized image starts centered.
        panY = 0;

        // disable unnecessary
        buttonEnabled[3] = false;

        // calculate image viewport
        computeViewport();

        // dragable in x
        if (imageWidth > viewWidth) {
            // Pan (button index 3) is enabled whenever either axis overflows the viewport.
            buttonEnabled[3] = true;
            scrollableX = true;
        }

        // dragable in y
        if (imageHeight > viewHeight) {
            buttonEnabled[3] = true;
            scrollableY = true;
        }

        // calculate image painting point
        centerImage();

        // if no messages
        if (message == null) {
            // A message image gets no zoom or rotate; otherwise updateButtons decides from the
            // image's size.
            updateButtons();
        } // error message shown
        else {
            // disable zoom buttons for viewing messages
            disableZoom();
        }
    }

    // center image in viewport
    private final static void centerImage() {
        // viewport top left point
        if (!compactLayout) {

            // The viewport's top-left depends on layout; the offsets match drawScreen's image
            // border and paintImage's clip.
            imageX = 6;
            imageY = MainCanvas.reservedHeight + toolbarIcons[1].getHeight() + 19;
        } else {
            imageX = 0;
            imageY = toolbarIcons[1].getHeight() + 9;
        }

        computeViewport();

        // Centers in each axis; when the image is larger the offset is negative. With viewWidth
        // 164, a 100-wide image gets imageX 6 + 32 = 38 and a 300-wide one 6 − 68 = −62.
        imageX = imageX + (viewWidth - imageWidth) / 2;
        imageY = imageY + (viewHeight - imageHeight) / 2;
    }

    // calculate image drawing viewport
    private final static void computeViewport() {
        // set viewport size
        if (!compactLayout) {
            // Called from both fitImage and centerImage; it reads imageWidth and imageHeight, so
            // those must be current before the call.
            viewWidth = MainCanvas.width - 12;

            // Example at 176×208 with reservedHeight 12 and 16-pixel icons: viewWidth 164 and
            // viewHeight 208 − 36 − 16 − 40 = 116.
            viewHeight = MainCanvas.height - MainCanvas.reservedHeight * 3 -
                    toolbarIcons[1].getHeight() - 40;

            // leave place for scrollbars, if necessary
            int scrollbarWidth = MainCanvas.reservedHeight / 3 * 2;

            // Scrollbar thickness is two thirds of reservedHeight with integer division: 12 / 3 ×
            // 2 = 8. A tall image makes room for the vertical bar.
            if (imageHeight > viewHeight) {
                viewWidth = viewWidth - scrollbarWidth;
            }

            // The width check uses the already narrowed width, so a vertical bar can also force a
            // horizontal one; a 200×100 image in 164×116 leaves viewHeight 108.
            if (imageWidth > viewWidth) {
                viewHeight = viewHeight - scrollbarWidth;
            }
        } else {
            // Compact layout has no border or scrollbars: the viewport spans the full width and
            // everything below the toolbar except the bottom bar.
            viewWidth = MainCanvas.width;

            viewHeight = MainCanvas.height - (toolbarIcons[1].getHeight() +
                    MainCanvas.reservedHeight + 15);
        }
    }

    // enable zoom and rotate buttons depending on image size
    private final static void updateButtons() {
        // update only when allowed
        if (autoFit) {
            // gif animation running
            if (animating) {
                // A running GIF is shown as decoded, so zoom and rotate stay disabled while it
                // plays.
                disableZoom();

                return;
            }

            // image fits the screen
            if ((imageWidth * imageHeight) <=
                    (MainCanvas.width * MainCanvas.height)) {

                // enlarge button
                buttonEnabled[8] = true;

                // rotate buttons
                buttonEnabled[11] = true;
                // Rotation is allowed only for images whose area is within the screen's, so
                // rotating does not allocate a larger buffer.
                buttonEnabled[12] = true;

                // reduce button unless image is tiny
                if ((imageWidth * imageHeight) > 16) {
                    // Reduce needs an area above 16 pixels, about 4×4. Example: a 200×300 image
                    // (60000) on a 176×208 screen (36608) goes to the branch below.
                    buttonEnabled[9] = true;
                } else {
                    buttonEnabled[9] = false;
                }
            } // image larger than screen
            else {
                // disable enlarge button
                buttonEnabled[8] = false;

                // enable reduce button if image was zoomed
                if (zoomPercent != 0) {
                    // An image larger than the screen can be reduced only when already zoomed,
                    // stepping it back toward the original.
                    buttonEnabled[9] = true;
                } else {
                    buttonEnabled[9] = false;
                }

                // disable rotate buttons
                buttonEnabled[11] = false;
                buttonEnabled[12] = false;
            }
        }
    }

    // disables zoom and rotate buttons
    private final static void disableZoom() {
        // enlarge button
        buttonEnabled[8] = false;

        // reduce button
        buttonEnabled[9] = false;

        // rotate buttons
        buttonEnabled[11] = false;
        buttonEnabled[12] = false;
    }

    // render message as current image
    private final static void renderMessage() {
        // message width
        AppState.textWidth = TextUtil.textWidth(MainCanvas.icons, message, 0);

        // create image
        currentImage = Image.createImage(AppState.textWidth,
                MainCanvas.reservedHeight);

        // The image is exactly as wide as the text and one reservedHeight tall, so centerImage
        // places it in the middle of the viewport.
        Graphics graphics = currentImage.getGraphics();

        // set drawing colors
        if (!compactLayout) {
            // The background matches what surrounds the viewport: palette 3 in the standard
            // layout, black in compact.
            graphics.setColor(
                    AppState.palette[3][0],
                    AppState.palette[3][1],
                    AppState.palette[3][2]);
        } else {
            graphics.setColor(0, 0, 0);
        }

        // clear image
        graphics.fillRect(0, 0, currentImage.getWidth(), currentImage.getHeight());

        // draw message text
        TextUtil.drawText(graphics, MainCanvas.icons, message, 0, 0, 0,
                currentImage.getWidth() + 10);

        currentImage.getGraphics();

        // disable image buttons
        buttonEnabled[0] = false;
        // Save and delete are disabled; loadCurrent restores delete when the message reports an
        // unreadable file, and loadCurrent's success path restores both.
        buttonEnabled[1] = false;
    }

    // draw current image to screen
    private final static void paintImage() {
        // get saved clip rect
        int clipX = MainCanvas.graphics.getClipX();
        int clipY = MainCanvas.graphics.getClipY();
        int clipWidth = MainCanvas.graphics.getClipWidth();
        int clipHeight = MainCanvas.graphics.getClipHeight();

        int left, top;

        // The clip limits drawing to the viewport, so a large or panned image does not cover the
        // toolbar or fields; the saved clip is restored afterwards.
        if (!compactLayout) {
            left = 6;
            top = MainCanvas.reservedHeight + toolbarIcons[1].getHeight() + 19;
        } else {
            left = 0;
            top = toolbarIcons[1].getHeight() + 9;
        }

        // set new clip rect
        MainCanvas.graphics.setClip(left, top, viewWidth, viewHeight);

        // background for gif animations
        if (animating) {
            // set drawing colors
            if (compactLayout) {
                MainCanvas.graphics.setColor(0, 0, 0);
            } else {
                MainCanvas.graphics.setColor(
                        AppState.palette[3][0],
                        AppState.palette[3][1],
                        AppState.palette[3][2]);
            }

            // For animations the image area is filled first, so pixels a frame leaves untouched do
            // not show the previous frame.
            MainCanvas.graphics.fillRect(imageX, imageY, imageWidth, imageHeight);
        }

        // draw image to graphics
        MainCanvas.graphics.drawImage(currentImage, imageX, imageY,
                Graphics.TOP | Graphics.LEFT);

        // restore clip rect
        MainCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // show wait icon
    private final static void showWaitIcon() {
        int left, top;

        if (!compactLayout) {
            left = 6;
            top = MainCanvas.reservedHeight + toolbarIcons[1].getHeight() + 19;
        } else {
            left = 0;
            top = toolbarIcons[1].getHeight() + 9;
        }

        // draw wait icon
        MainCanvas.graphics.drawImage(AppState.images[6],
                left + (viewWidth - AppState.images[6].getWidth()) / 2,
                top + (viewHeight - AppState.images[6].getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);

        // The wait icon is flushed to the display and left for one frame delay before the slow
        // work continues.
        ScreenPainter.refreshScreen();

        // let user see this
        try {
            // An interrupted sleep only shortens the pause.
            Thread.sleep(AppState.frameDelay);
        } catch (Exception e) {
        }
    }

    // capture photo with phone camera
    private final static void capturePhoto() throws Exception {
        // The toolbar icon stays pressed during capture and is released at the end.
        buttonPressed[1] = true;

        System.gc();

        int areaWidth = 0;
        int areaHeight = 0;
        int areaX;
        int areaY;

        // preview and options frame
        if (!compactLayout) {

            // redraw screen
            drawScreen(false, false);

            paintImage();

            // The standard preview box is the screen width less reservedHeight and two thirds of
            // the screen height, centered and raised by half a reservedHeight.
            areaWidth = MainCanvas.width - MainCanvas.reservedHeight;
            areaHeight = MainCanvas.height - (MainCanvas.height / 3);

            // With width 176 and reservedHeight 12, areaWidth is 164 and areaX is 6.
            areaX = (MainCanvas.width - areaWidth) / 2;
            areaY = (MainCanvas.height - areaHeight) / 2 - MainCanvas.reservedHeight / 2;

            drawPreviewFrame(areaX, areaY, areaWidth, areaHeight, true, false);
        } // no standard paint
        else {
            // Compact capture uses the viewport itself, cleared to black, for the live video.
            areaX = 0;
            areaY = toolbarIcons[1].getHeight() + 9;

            MainCanvas.graphics.setColor(0, 0, 0);
            // The old image is cleared because it would otherwise show around a smaller camera
            // view.
            MainCanvas.graphics.fillRect(0, areaY, viewWidth, viewHeight);

            ScreenPainter.refreshScreen();
        }

        // free memory for snapshot
        currentImage = null;

        // generate file name for photo
        fileName = strings[1] + photoCount;

        // The counter is stored by saveSettings, so photo names keep increasing across sessions.
        photoCount++;

        // player object
        Player p = null;

        // video control object
        VideoControl vc = null;

        // take snapshot when confirmed
        boolean saveMode = true;

        // open camera
        try {
            // create a player instance
            p = Manager.createPlayer("capture://video");

            // prepare player
            p.realize();
            // The player must be realized before VideoControl is available and prefetched before
            // start.
            p.prefetch();

            // set video display to current screen
            vc = (VideoControl) p.getControl("VideoControl");
            // Direct video renders the camera onto the current canvas at the location set below.
            vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                    MainCanvas.currentScreen);

            int displayX; // display position
            int displayY;
            int displayWidth; // display size
            int displayHeight;

            if (!compactLayout) {
                // In the standard layout the video fills the preview border drawn by
                // drawPreviewFrame, inset 7 pixels from the left and one reservedHeight plus 6
                // from the top.
                displayX = areaX + 7;

                displayY = areaY + MainCanvas.reservedHeight + 6;
                displayWidth = areaWidth - 12;

                // Height leaves room for the header and the option bar.
                displayHeight = areaHeight -
                        MainCanvas.reservedHeight * 3 - 6;

                vc.setDisplayLocation(displayX, displayY);
                vc.setDisplaySize(displayWidth, displayHeight);
            } // compact mode
            else {
                // In compact layout the camera's native size is used, and areaWidth and areaHeight
                // are overwritten with it.
                areaWidth = vc.getSourceWidth();
                areaHeight = vc.getSourceHeight();

                // The view is centered horizontally in the viewport.
                areaX = (viewWidth - areaWidth) / 2;

                // The vertical center is taken over the span from the toolbar bottom to the
                // viewport's end.
                areaY = (toolbarIcons[1].getHeight() + 14 +
                        MainCanvas.reservedHeight + viewHeight - areaHeight) / 2;

                vc.setDisplayLocation(areaX, areaY);
            }

            // start the player
            p.start();

            // wait a short time
            Thread.sleep(AppState.frameDelay / 2);

            // The video is made visible half a frame delay after start.
            vc.setVisible(true);

            // wait for user choice
            while (true) {
                // wait for key release
                while (MainCanvas.keyCode != 0) {
                    // Waits for release first, so the fire press that chose capture does not take
                    // the shot.
                    Thread.sleep(AppState.frameDelay / 2);
                }

                // wait for any key pressed
                do {
                    Thread.sleep(AppState.frameDelay / 2);
                } while (MainCanvas.keyCode == 0);

                // switch options in standard mode
                if ((MainCanvas.keyCode == AppState.keyLeft |
                        MainCanvas.keyCode == Canvas.KEY_NUM4 |
                        MainCanvas.keyCode == AppState.keyRight |
                        MainCanvas.keyCode == Canvas.KEY_NUM6) & !compactLayout) {

                    // Left or right in the standard layout toggles between the two options;
                    // compact mode has no options, so fire there takes the shot.
                    if (saveMode) {
                        saveMode = false;
                    } else {
                        saveMode = true;
                    }

                    drawPreviewFrame(areaX, areaY, areaWidth, areaHeight, saveMode, false);
                }

                // Fire confirms the highlighted option; in the standard layout it is drawn pressed
                // for four frame delays.
                if (MainCanvas.keyCode == AppState.keyFire |
                        MainCanvas.keyCode == Canvas.KEY_NUM5) {

                    // standard layout
                    if (!compactLayout) {
                        drawPreviewFrame(areaX, areaY, areaWidth, areaHeight, saveMode, true);

                        Thread.sleep(AppState.frameDelay * 4);
                    }

                    break;
                }
            }
        } // camera open error
        catch (Exception e) {
            // Camera open or setup failed: no snapshot is taken and capture stays disabled for
            // this session. If the player was created, it is still closed in the block below.
            clearMessage();

            AppState.showError(AppState.labels[4], strings[2],
                    false, true, false, true);

            // disable capture button
            buttonEnabled[13] = false;

            // A false saveMode makes the block below skip getSnapshot and just close the player.
            saveMode = false;
        }

        try {
            // Frees memory before the snapshot, which returns an encoded image in a byte array.
            System.gc();

            byte[] snapshot = null;

            if (saveMode) {
                // take snapshot
                snapshot = vc.getSnapshot(null);
            }

            // The snapshot is taken first and the player closed after, since VideoControl belongs
            // to the player.
            if (p != null) {
                // close player
                p.stop();
                p.close();
                p = null;
            }

            // snapshot created
            if (saveMode) {
                // new snapshot
                currentImage = Image.createImage(
                        new ByteArrayInputStream(snapshot));

                // add watermark
                currentImage = addWatermark(currentImage);

                // need to update viewport
                animating = false;
                // animating is cleared so updateButtons may offer zoom and rotation for the photo.
                fitImage();

                // show photo
                drawScreen(false, false);
                paintImage();

                // Without write access the photo can only be viewed; it is lost when loadCurrent
                // runs at the end.
                if (!writable) {
                    AppState.showError(AppState.labels[51],
                            strings[5], false, true, false, true);
                } else {
                    // Accepting opens the save dialog, where saveImage adds the saved photo to the
                    // list.
                    boolean save = AppState.confirm(AppState.labels[51],
                            strings[4], true);

                    if (save) {
                        saveAsDialog();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Out of memory while decoding or watermarking: the player is closed if still open and
            // the partial image dropped.
            if (p != null) {
                System.gc();

                // close player
                p.stop();
                p.close();
            }

            // currentImage is dropped before the error box; loadCurrent at the end loads an image
            // from the list again.
            currentImage = null;

            System.gc();

            clearMessage();

            AppState.showError(AppState.labels[51], strings[3],
                    false, true, false, true);

            // disable capture button
            buttonEnabled[13] = false;
        } catch (Exception e) {
            // Any other failure is handled the same way, and capture is disabled.
            if (p != null) {
                // close player
                p.stop();
                p.close();
            }

            currentImage = null;

            System.gc();

            clearMessage();

            AppState.showError(AppState.labels[51], strings[3],
                    false, true, false, true);

            // disable capture button
            buttonEnabled[13] = false;
        }

        // reload current image
        loadCurrent();

        // Collects garbage after the capture's images and buffers are released.
        System.gc();

        // The pressed look is cleared once the current file has been reloaded.
        buttonPressed[1] = false;
    }

    // photo preview frame
    private final static void drawPreviewFrame(int areaX, int areaY,
            int areaWidth, int areaHeight, boolean saveMode,
            boolean keyPressed) throws Exception {

        // dialog box background
        ScreenPainter.drawBevelFill(areaX, areaY, areaWidth, areaHeight);

        // header
        ScreenPainter.drawHeaderBar(true, areaX + 2, areaY, areaWidth + areaX -
                1, null, strings[0], areaX + areaWidth - MainCanvas.reservedHeight);

        // preview border
        ScreenPainter.drawSunkenBox(areaX + 7, areaY + MainCanvas.reservedHeight + 6,
                areaWidth - 13, areaHeight -
                MainCanvas.reservedHeight * 3 - 7, true);

        // draw options text
        if (saveMode) {
            // saveMode true highlights the right option and false the left one; keyPressed draws
            // the highlighted option pressed.
            ScreenPainter.drawLeftOption(AppState.labels[46], areaX, areaY,
                    areaWidth, areaHeight, false, false);

            // capturePhoto shoots only when saveMode is true at fire, so the right option here is
            // the one that confirms the shot.
            ScreenPainter.drawRightOption(AppState.labels[6], areaX, areaY,
                    areaWidth, areaHeight, keyPressed, true);
        } else {
            ScreenPainter.drawLeftOption(AppState.labels[46], areaX, areaY,
                    areaWidth, areaHeight, keyPressed, true);

            ScreenPainter.drawRightOption(AppState.labels[6], areaX, areaY,
                    areaWidth, areaHeight, false, false);
        }

        // Flushes so the toggle is visible while the live video keeps running.
        ScreenPainter.refreshScreen();
    }

    // save image as dialog
    private final static void saveAsDialog() throws Exception {
        // dialog box size and position
        int controlWidth = MainCanvas.width - MainCanvas.width / 4 +
                MainCanvas.reservedHeight;

        // Example at 176×208 with reservedHeight 12: width 176 − 44 + 12 = 144, height 120.
        int controlHeight = MainCanvas.reservedHeight * 10;
        // The dialog is centered in the area above the bottom bar.
        int left = (MainCanvas.width - controlWidth) / 2;
        // With the example values top is (208 − 17 − 120) / 2 = 35, and 35 + 120 = 155 stays above
        // 191, so no correction is needed.
        int top = (MainCanvas.height - (MainCanvas.reservedHeight + 5) -
                controlHeight) / 2;

        // keep dialog above bottom bar
        if (top + controlHeight > MainCanvas.height - (MainCanvas.reservedHeight + 5)) {
            // If the dialog would cross into the bottom bar, it is moved up by the overlap plus
            // one pixel.
            top = top - (top + controlHeight - (MainCanvas.height -
                    (MainCanvas.reservedHeight + 5))) - 1;
        }

        // current selected element
        int selectedIndex = 0;

        // selected file format
        int fileType = 0;

        // if dialog event is first
        boolean first = true;

        // file name without extension
        String name = fileName;

        // The name field starts without the extension; cutting at the first '.' also drops any
        // further dotted parts.
        if (AppState.isImage(name)) {
            name = name.substring(0, name.indexOf('.'));
        }

        // control loop
        while (true) {
            // scroll options above
            if (MainCanvas.keyCode == AppState.keyUp |
                    MainCanvas.keyCode == Canvas.KEY_NUM2) {

                // Focus values: 0 name field, 1 to 3 format radios, 4 save, 5 cancel. Up from
                // either button goes to the last radio, and up from the name field wraps to save.
                if (selectedIndex >= 4) {
                    selectedIndex = 3;
                } else {
                    selectedIndex--;

                    if (selectedIndex < 0) {
                        selectedIndex = 4;
                    }
                }
            }

            // scroll options below
            if (MainCanvas.keyCode == AppState.keyDown |
                    MainCanvas.keyCode == Canvas.KEY_NUM8) {
                // Down moves only while focus is below 4; from the last radio it reaches save, and
                // on the buttons it stays put.
                if (selectedIndex < 4) {
                    selectedIndex++;

                    if (selectedIndex > 5) {
                        selectedIndex = 0;
                    }
                }
            }

            // switch buttons
            if ((MainCanvas.keyCode == AppState.keyLeft |
                    MainCanvas.keyCode == Canvas.KEY_NUM4 |
                    MainCanvas.keyCode == AppState.keyRight |
                    MainCanvas.keyCode == Canvas.KEY_NUM6) & selectedIndex >= 4) {
                // Left and right switch only between the two buttons.
                if (selectedIndex == 5) {
                    selectedIndex = 4;
                } else {
                    selectedIndex = 5;
                }
            }

            // fire pressed, to avoid immediate exit after menu enter
            if ((MainCanvas.keyCode == AppState.keyFire |
                    MainCanvas.keyCode == Canvas.KEY_NUM5) & !first) {
                // fire outside of radio buttons
                if ((selectedIndex <= 0) | (selectedIndex >= 4)) {
                    // save button
                    if (selectedIndex == 4) {
                        // Save is drawn pressed, then fileName takes the edited name without
                        // directory or extension; saveImage adds both.
                        drawSaveDialog(name, left, top, controlWidth,
                                controlHeight, selectedIndex, fileType, true);

                        Thread.sleep(AppState.frameDelay * 4);

                        // saveImage reads fileName, so it must be set before the call.
                        fileName = name;

                        // save image
                        saveImage(fileType);

                        return;

                    } // cancel
                    else {
                        // Cancel draws the pressed button and leaves without changing anything.
                        drawSaveDialog(name, left, top, controlWidth,
                                controlHeight, selectedIndex, fileType, true);

                        Thread.sleep(AppState.frameDelay * 4);

                        return;
                    }
                } // radiobutton pressed
                else {
                    // selected radiobutton
                    fileType = selectedIndex - 1;
                }
            }

            // draw dialog
            drawSaveDialog(name, left, top, controlWidth, controlHeight,
                    selectedIndex, fileType, false);

            // edit filename
            if (selectedIndex == 0) {
                // The name field is edited as soon as focus lands on it, including on entry, when
                // focus starts at 0; editing ends with focus on the first radio.
                name = ScreenPainter.editText(name, left + 6,
                        top + MainCanvas.reservedHeight * 2 + 4, controlWidth -
                        12, 32, true);
                // The global editing flag is cleared once editText returns.
                AppState.editing = false;

                // Moving to the first radio keeps the next pass from opening the editor again.
                selectedIndex = 1;

                // redraw dialog
                drawSaveDialog(name, left, top, controlWidth, controlHeight,
                        selectedIndex, fileType, false);
            }

            // user interface rate
            AppState.waitForKey();

            // From the second pass on, fire acts; the first pass ignores it because the press that
            // opened the dialog may still be down.
            first = false;
        }
    }

    // draw image file save dialog
    private final static void drawSaveDialog(String fileName, int left, int top,
            int controlWidth, int controlHeight, int selectedIndex,
            int fileType, boolean keyPressed) {

        // dialog box background
        ScreenPainter.drawBevelFill(left, top, controlWidth, controlHeight);

        // header
        ScreenPainter.drawHeaderBar(true, left + 2, top, controlWidth +
                left - 1, null, strings[8], left + controlWidth -
                MainCanvas.reservedHeight);

        // image name text
        TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                strings[9], left + 4,
                top + MainCanvas.reservedHeight + 2, 0,
                left + (controlWidth - 6));

        // default color
        MainCanvas.graphics.setColor(
                AppState.palette[0][0],
                AppState.palette[0][1],
                AppState.palette[0][2]);

        // clear text area
        MainCanvas.graphics.fillRect(left + 6, top +
                MainCanvas.reservedHeight * 2 + 4, controlWidth -
                12, MainCanvas.reservedHeight);

        // Wrapping is turned off so a long name stays on one line inside the field, then restored
        // for other text.
        TextUtil.wrapText = false;

        TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                fileName, left + 8, top + MainCanvas.reservedHeight * 2 + 4,
                0, left + controlWidth - 12);

        TextUtil.wrapText = true;

        // file name field border
        ScreenPainter.drawSunkenBox(left + 6, top +
                MainCanvas.reservedHeight * 2 + 4, controlWidth - 12,
                MainCanvas.reservedHeight, true);

        // format group
        ScreenPainter.drawGroupBox(left + 5, top + MainCanvas.reservedHeight *
                4, controlWidth - 11, MainCanvas.reservedHeight * 4 + 3,
                strings[10], true);

        // bmp 24 bit radiobutton
        if (fileType == 0) {
            // Three radio rows sit at reservedHeight × 4, 5 and 6 plus 9, 11 and 13 pixels, for
            // BMP 24-bit, BMP 256-color and PNG, that is fileType 0, 1 and 2.
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 4 + 9, true);
        } else {
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 4 + 9, false);
        }

        TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                strings[11] + " (24 " + strings[14] + ")",
                left + 16 + MainCanvas.reservedHeight,
                top + MainCanvas.reservedHeight * 4 + 9,
                0, left + (controlWidth - 6));

        // bmp 256 colors radiobutton
        if (fileType == 1) {
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 5 + 11, true);
        } else {
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 5 + 11, false);
        }

        TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                strings[11] + " (256 " + strings[15] + ")",
                left + 16 + MainCanvas.reservedHeight,
                top + MainCanvas.reservedHeight * 5 + 11,
                0, left + (controlWidth - 6));

        // png radiobutton
        if (fileType == 2) {
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 6 + 13, true);
        } else {
            ScreenPainter.drawRadioDot(1, left + 11, top +
                    MainCanvas.reservedHeight * 6 + 13, false);
        }

        TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
                strings[12],
                left + 16 + MainCanvas.reservedHeight,
                top + MainCanvas.reservedHeight * 6 + 13,
                0, left + (controlWidth - 6));

        // paint focus rect for active element
        if (selectedIndex > 0 & selectedIndex < 4) {
            // The focus frame and cursor mark the radio with focus, which may differ from the
            // selected fileType.
            if (selectedIndex == 1) {
                // white frame
                ScreenPainter.drawCornerLines(
                        left + 12,
                        top + MainCanvas.reservedHeight * 4 + 10,
                        MainCanvas.reservedHeight - 2,
                        MainCanvas.reservedHeight - 2);

                // draw cursor
                MainCanvas.graphics.drawImage(AppState.images[5],
                        left + 15, top + MainCanvas.reservedHeight * 4 + 11,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (selectedIndex == 2) {
                // white frame
                ScreenPainter.drawCornerLines(
                        left + 12,
                        top + MainCanvas.reservedHeight * 5 + 12,
                        MainCanvas.reservedHeight - 2,
                        MainCanvas.reservedHeight - 2);

                // draw cursor
                MainCanvas.graphics.drawImage(AppState.images[5],
                        left + 15, top + MainCanvas.reservedHeight * 5 + 13,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (selectedIndex == 3) {
                // white frame
                ScreenPainter.drawCornerLines(
                        left + 12,
                        top + MainCanvas.reservedHeight * 6 + 14,
                        MainCanvas.reservedHeight - 2,
                        MainCanvas.reservedHeight - 2);

                // draw cursor
                MainCanvas.graphics.drawImage(AppState.images[5],
                        left + 15, top + MainCanvas.reservedHeight * 6 + 15,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        // draw buttons
        if (selectedIndex >= 4) {
            // save button
            if (selectedIndex == 4) {
                // With focus on save, the left option is highlighted; with focus on cancel, the
                // right one.
                ScreenPainter.drawLeftOption(AppState.labels[6], left, top,
                        controlWidth, controlHeight, keyPressed, true);
                ScreenPainter.drawRightOption(AppState.labels[46], left, top,
                        controlWidth, controlHeight, false, false);
            } else // exit button
            {
                ScreenPainter.drawLeftOption(AppState.labels[6], left, top,
                        controlWidth, controlHeight, false, false);
                ScreenPainter.drawRightOption(AppState.labels[46], left, top,
                        controlWidth, controlHeight, keyPressed, true);
            }
        } // no selected button
        else {
            // While focus is on the name or a radio, neither button is highlighted.
            ScreenPainter.drawLeftOption(AppState.labels[6], left, top,
                    controlWidth, controlHeight, false, false);
            ScreenPainter.drawRightOption(AppState.labels[46], left, top,
                    controlWidth, controlHeight, false, false);
        }

        ScreenPainter.refreshScreen();
    }

    // save image to PNG or BMP file optionally 256 colors
    private final static void saveImage(int saveType) throws Exception,
            OutOfMemoryError {
        // repaint image without dialog box
        drawScreen(false, false);
        // Repaints without the dialog, so the confirm and wait icon appear over the image.
        paintImage();

        // Floyd-Steinberg dithering at request
        boolean dithering = false;

        // ask only for 256 colors
        if (saveType == 1) {
            // Dithering is asked about only for the 256-color BMP, the only format that reduces
            // colors.
            dithering = AppState.confirm(
                    strings[11] + " (256 " + strings[15] + ")",
                    strings[16] + " 'Floyd-Steinberg'?", true);
        }

        // Shared graphics are about to be freed, so graphicsLoaded stays false until after the
        // reloads below.
        AppState2.graphicsLoaded = false;

        // The wait icon is drawn while toolbar and shared images still exist.
        showWaitIcon();

        // An animated GIF saves the frame shown now; its decoder is dropped to free memory.
        if (animating) {
            gifDecoder = null;
        }

        // free memory for encoding
        MainCanvas.tiles = null;
        // Shared sprite sets, fonts, images and toolbar icons are nulled to leave memory for the
        // encoder; Gallery.reloadImages and loadIcons rebuild them afterwards.
        MainCanvas.sprites = null;
        MainCanvas.icons = null;
        AppState.images = null;
        toolbarIcons = null;
        toolbarIconsOff = null;

        System.gc();

        // Any Throwable, out-of-memory included, leaves this false and leads to the error box.
        boolean savedOk = false;

        // set file name to default if user removed it
        if (fileName.length() == 0) {
            // An empty name becomes the app name plus "_pic", so the file has a base name.
            fileName = AppState.appName + "_pic";
        }

        // save image
        try {
            byte[] imageBytes = null;

            // fileType 0 and 1 are BMP; any other value saves PNG.
            if (saveType == 0 | saveType == 1) {
                // generate unique name
                fileName = fileName + ".bmp";

                // uniqueFileName gets and returns the full path, so fileName holds the full path
                // from here, which addFile stores in the list.
                fileName = uniqueFileName(AppState.currentDir + fileName, ".bmp");

                // encode image to bmp
                if (saveType == 0) {
                    // 24-bit BMP ignores the dithering choice; the 8-bit encoder gets it.
                    imageBytes = AppState2.encodeImage(currentImage, 24, false);
                } else {
                    imageBytes = AppState2.encodeImage(currentImage, 8, dithering);
                }
            } else {
                // generate unique name
                fileName = fileName + ".png";

                // PNG output is written by the app's PngEncoder.
                fileName = uniqueFileName(AppState.currentDir + fileName, ".png");

                // encode image to png
                imageBytes = new PngEncoder(currentImage, false,
                        100, 9).encode();
            }

            // The source image is released before writing, so only the encoded bytes stay in
            // memory.
            currentImage = null;

            // The storage type picks the backend, as for deleting.
            if (AppState.storageType == 1) {
                ExternalFiles.writeFile(imageBytes, fileName);
            } else {
                FileSystem.writeFile(imageBytes, fileName);
            }

            // Set only when encoding and writing both finished.
            savedOk = true;
        } catch (Throwable e) {
        }

        // Gallery.clearCache then Gallery.reloadImages run after success or failure, since the
        // shared graphics were freed in both cases.
        Gallery.clearCache();

        Gallery.reloadImages();

        // reload toolbar icons released above
        loadIcons();

        // On failure the list is unchanged and loadCurrent reloads the current entry from disk.
        if (!savedOk) {
            AppState.showError(AppState.labels[51], AppState.labels[18],
                    false, true, false, true);
        } // file saved ok
        else {
            // The saved file already contains the zoom and rotation, so both reset before it is
            // shown.
            rotation = 0;
            zoomPercent = 0;

            // The new file is appended and made current, so loadCurrent shows the saved image.
            addFile();
        }

        // reload current image
        loadCurrent();

        // Marks the shared graphics as available again once everything has been reloaded.
        AppState2.graphicsLoaded = true;

        System.gc();
    }

    // find file name not used yet
    private final static String uniqueFileName(String fileName, String extension) throws Exception {
        // Checks at most 401 candidates and returns the last one even if it exists too.
        boolean exists;

        // Each collision cuts the path at its first '.' and adds "_" plus the extension, so
        // "dir/pic.bmp" becomes "dir/pic_.bmp", then "dir/pic__.bmp".
        for (int i = 0; i <= 400; i++) {
            if (AppState.storageType == 1) {
                exists = ExternalFiles.exists(fileName);
            } else {
                exists = FileSystem.exists(fileName);
            }

            // The first name with no existing file is returned.
            if (!exists) {
                break;
            }

            // append underscore before extension
            fileName = fileName.substring(0, fileName.indexOf('.')) + "_" + extension;
        }

        // The returned name is a full path, since the caller passes currentDir plus the name.
        return fileName;
    }

    // add app name and timestamp
    private final static Image addWatermark(Image photo) {
        // A new mutable image is drawn over because an image decoded from bytes may not accept
        // drawing.
        try {
            // create new image for watermark place
            Image watermark = Image.createImage(photo.getWidth(), photo.getHeight());

            // watermark graphics
            Graphics graphics = watermark.getGraphics();

            // draw snapshot
            graphics.drawImage(photo, 0, 0, Graphics.TOP | Graphics.LEFT);

            // draw app name
            TextUtil.drawText(graphics, MainCanvas.icons, AppState.appName,
                    1, 1, 0, watermark.getWidth());

            // draw timestamp
            TextUtil.drawText(graphics, MainCanvas.icons, makeTimestamp(),
                    1, watermark.getHeight() - (MainCanvas.reservedHeight + 1),
                    0, watermark.getWidth());

            // On success the watermarked copy replaces the photo; the caller keeps only the return
            // value.
            watermark.getGraphics();

            // return watermarked image
            return watermark;
        } catch (OutOfMemoryError e) {
        }

        // Out of memory for the copy: the photo is returned without a watermark.
        return photo;
    }

    // create photo timestamp
    private final static String makeTimestamp() {
        // create empty string
        String timestamp = "";

        // add date
        int word = AppState2.getDateField(Calendar.YEAR);
        // The year becomes text and its first two characters are dropped, leaving two digits.
        timestamp = timestamp + word;

        // remove first two digits
        timestamp = timestamp.substring(2, timestamp.length()) + "_";

        // Calendar.MONTH counts from 0, so 1 is added; the month is not zero-padded.
        word = AppState2.getDateField(Calendar.MONTH) + 1;
        timestamp = timestamp + word + "_";

        word = AppState2.getDateField(Calendar.DAY_OF_MONTH);

        // Day and minute are zero-padded, hour is not, so the pattern is YY_M_DD_H:MM.
        if (word < 10) {
            timestamp = timestamp + "0" + word + "_";
        } else {
            timestamp = timestamp + word + "_";
        }

        // add time
        word = AppState2.getDateField(Calendar.HOUR_OF_DAY);
        // The hour uses the 24-hour field.
        timestamp = timestamp + word + ":";

        word = AppState2.getDateField(Calendar.MINUTE);

        if (word < 10) {
            timestamp = timestamp + "0" + word;
        } else {
            timestamp = timestamp + word;
        }

        return timestamp;
    }

    // save viewer settings
    private final static boolean saveSettings() {
        // The record holds a boolean (layout) then an int (photo counter); loadSettings reads the
        // same fields in the same order.
        try {
            ByteArrayOutputStream bos =
                    new ByteArrayOutputStream();

            DataOutputStream dos =
                    new DataOutputStream(bos);

            // layout
            dos.writeBoolean(compactLayout);

            // save count
            dos.writeInt(photoCount);

            // write stream to buffer
            dos.close();

            // data bytes for RMS
            byte[] bytes = bos.toByteArray();

            // The store is named after the application and created if missing.
            RecordStore recordStore = RecordStore.openRecordStore(
                    "Settings_" + AppState.appName, true);

            // always one record
            if (recordStore.getNumRecords() > 0) {
                // write record
                recordStore.setRecord(1, bytes, 0, bytes.length);
            } else {
                // create record
                recordStore.addRecord(bytes, 0, bytes.length);
            }

            // close resources
            recordStore.closeRecordStore();
            // True only when the record was written and the store closed.
            return true;
        } catch (Exception e) {
        }

        // Any storage error is swallowed and reported as false; reset ignores the result.
        return false;
    }

    // load viewer settings
    private final static boolean loadSettings() {
        // Kept outside the try so the handler can close the store after a read failure.
        RecordStore recordStore = null;
        try {
            // The store is created if missing. A new empty store has no record 1, so reading it
            // throws, the store is closed and the current field values are kept.
            recordStore = RecordStore.openRecordStore(
                    "Settings_" + AppState.appName, true);

            // read first record
            byte[] bytes = recordStore.getRecord(1);

            // initialize input stream
            ByteArrayInputStream bis =
                    new ByteArrayInputStream(bytes);

            // Fields are read in the order saveSettings writes them; a shorter record throws and
            // keeps the current values.
            DataInputStream dis =
                    new DataInputStream(bis);

            // layout
            compactLayout = dis.readBoolean();

            // photoCount continues from the stored value, so new photos do not reuse earlier
            // names.
            photoCount = dis.readInt();

            // close input stream and record store
            dis.close();
            recordStore.closeRecordStore();

            return true;
        } catch (Exception e) {
            try {
                // If opening the store failed the reference is null; the inner handler absorbs
                // that too.
                recordStore.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    // repaint screen
    private final static void clearMessage() throws Exception {
        // message can be large and overhang view port
        if (!compactLayout) {
            // In the standard layout a non-null message hides the size field, and cleared scroll
            // flags stop drawScreen from drawing scrollbars for an image that may not fit.
            message = "";
            scrollableX = false;
            scrollableY = false;
        }

        // Redraws the frame with header and toolbar inactive, so the error box that follows
        // appears over a neutral screen.
        drawScreen(false, false);
    }
}
