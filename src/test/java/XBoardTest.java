import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays XBoard in MicroEmulator's headless host, one job after another, as a
 * player goes: launch, Start, play, Close, Start again, Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XBoardTest {
    /**
     * Static because JUnit builds a new instance per test, and each test picks up where the one
     * before it left off in name order.
     */
    static XBoard midlet;
    static XBAnimationCanvas canvas;
    static Graphics g;

    @BeforeClass
    public static void launch() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "XBoard"});
        midlet = (XBoard) MIDletBridge.getCurrentMIDlet();
        // An offscreen 176x220 image, so frames can be painted without the host's screen.
        g = Image.createImage(176, 220).getGraphics();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits for the screen: the host shows it on its own thread, after its showNotify. */
    static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(display().getCurrent()); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.isInstance(display().getCurrent()));
        return display().getCurrent();
    }

    static Vector labels() {
        Vector labels = new Vector();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** Selects the soft key with this label on the current screen, or its only one. */
    static void command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        // A label not on the current screen gives index -1, so elementAt throws rather than
        // picking another key.
        int i = label == null ? 0 : labels().indexOf(label);
        display().commandAction(((CommandUI) commands.elementAt(i)).getCommand(), display().getCurrent());
    }

    static void press(int gameAction) {
        // Goes through the canvas's own key mapping, with press then release as a real key would
        // send.
        int keyCode = canvas.getKeyCode(gameAction);
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void frame() {
        canvas.paint(g);
    }

    /** Paints frames until the state holds: an obstacle crosses the screen in about 35. */
    static void frames(BooleanSupplier until) {
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            frame();
        }
        assertTrue(until.getAsBoolean());
    }

    static String scoreAlert() throws InterruptedException {
        return ((Alert) waitFor(Alert.class)).getString();
    }

    @Test
    public void test1Launch() throws Exception {
        Form form = (Form) waitFor(Form.class);
        assertEquals("XBoard", form.getTitle());
        assertTrue(form.get(0) instanceof ImageItem);
        assertTrue(((StringItem) form.get(1)).getText().indexOf("**Instructions**") > 0);
        assertEquals("[Start, Exit]", labels().toString());
    }

    @Test
    public void test2Start() throws Exception {
        Form form = (Form) waitFor(Form.class);
        // Removing the image moves the StringItem to index 0, which the checks below read.
        form.delete(0); // the form as it stands when the logo fails to load
        command("Start");
        canvas = (XBAnimationCanvas) waitFor(XBAnimationCanvas.class);
        assertEquals("[1, 1, 1]", scores());
        assertEquals(1, form.size());
        assertTrue(((StringItem) form.get(0)).getText().startsWith("www.games.example presents XBoard"));
        assertEquals(45, canvas.timeInt);
    }

    /** The records of "XBoardScores": present, last and best score. */
    static String scores() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(XBoard.REC_STORE, false);
        Vector scores = new Vector();
        // Assumes record IDs run from 1 without gaps; the first four bytes of each record are read
        // as a big-endian int.
        for (int id = 1; id <= rs.getNumRecords(); id++) {
            scores.addElement(new Integer(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt()));
        }
        rs.closeRecordStore();
        return scores.toString();
    }

    @Test
    public void test3Play() throws Exception {
        XBAnimationCanvas c = canvas;
        c.gameOver(); // stops the 100 ms tick: from here the test paints each frame
        // Lets a tick already under way finish before the test starts driving frames.
        Thread.sleep(100);
        c.serviceRepaints(); // after the host's last queued paint
        press(Canvas.UP);
        assertTrue(c.userMoving);
        press(Canvas.DOWN);
        assertFalse(c.userMoving);
        press(Canvas.UP);

        frame(); // the first pair of poles comes in at the top
        assertTrue(c.displayPole);
        int x = c.poleX;
        press(Canvas.LEFT);
        // LEFT moves the pole 5 to the right, so the skier seems to move left past it.
        assertEquals(x + 5, c.poleX);
        press(Canvas.RIGHT);
        assertEquals(x, c.poleX);

        // between the poles: 20
        c.poleX = c.userX;
        frames(() -> !c.displayPole);
        assertEquals(20, c.theScore);
        // beside them: nothing
        c.resetRock = false;
        c.resetPole = true;
        frame();
        c.poleX = c.userX + 40;
        frames(() -> !c.displayPole);
        assertEquals(20, c.theScore);

        // a ski jump: 50, and he jumps
        c.resetRock = false;
        c.resetSkiJump = true;
        frames(() -> c.skiJump == c.skiJumpLarge);
        c.skiJumpX = c.userX;
        int y = c.userY;
        frames(() -> c.skiJumpedChecked);
        // 20 from the poles plus 50 for the jump.
        assertEquals(70, c.theScore);
        frame();
        assertTrue(c.userJumping);
        assertTrue(c.userY < y);
        frames(() -> !c.userJumping);

        // a checkpoint: 100 and 40 more seconds
        c.resetCheckPoint = true;
        frame();
        c.checkPointX = c.userX;
        int time = c.timeInt;
        // Like frames, but time keeps the reading from before the frame that passes the
        // checkpoint, so the +40 is measured against it.
        for (int i = 0; i < 100 && !c.checkPointChecked; i++) {
            time = c.timeInt;
            c.timerSec = 0; // holds the clock still for this frame
            frame();
        }
        // 70 plus 100 for the checkpoint.
        assertEquals(170, c.theScore);
        assertEquals(time + 40, c.timeInt);
        assertTrue(c.displayTimeExtended);

        // a rock hurts him, keys do nothing meanwhile, then he stands still
        c.resetRock = true;
        frame();
        c.rockX = c.userX;
        frames(() -> c.userHitRock);
        x = c.rockX;
        press(Canvas.LEFT);
        press(Canvas.DOWN);
        // While he is hurt, LEFT leaves the rock in place and DOWN leaves him moving.
        assertEquals(x, c.rockX);
        assertTrue(c.userMoving);
        frames(() -> !c.userHitRock);
        assertFalse(c.userMoving);
        assertEquals(170, c.theScore);

        // the countdown reaching 0 ends the game
        c.timeInt = 1;
        frames(() -> c.gameOver);
        assertEquals(0, c.timeInt);
    }

    @Test
    public void test4Close() throws Exception {
        command("Close");
        // Last Score 1 comes from the records found at Start; the best rises to 170.
        assertEquals("\nScore:\n170\nLast Score:\n1\nBest Score\n170", scoreAlert());
        assertEquals("[170, 170, 170]", scores());

        // a second, lower game keeps the best score
        command(null);
        waitFor(Form.class);
        command("Start");
        waitFor(XBAnimationCanvas.class);
        // Set directly; a score below 170 must leave the best unchanged.
        canvas.theScore = 30;
        command("Close");
        assertEquals("\nScore:\n30\nLast Score:\n170\nBest Score\n170", scoreAlert());
    }

    @Test
    public void test5StartAgain() throws Exception {
        // Leaves the old canvas ended, so the checks below show that Start resets it.
        canvas.timeInt = 0;
        canvas.gameOver = true;
        command(null);
        waitFor(Form.class);
        command("Start");
        waitFor(XBAnimationCanvas.class);
        assertEquals(45, canvas.timeInt);
        assertEquals(0, canvas.theScore);
        assertFalse(canvas.gameOver);
        // Waits up to about 5 s for the first tick to lower the clock.
        for (int i = 0; i < 100 && canvas.timeInt == 45; i++) {
            Thread.sleep(50); // the tick runs again
        }
        assertTrue(canvas.timeInt < 45);
    }

    @Test
    public void test6Exit() throws Exception {
        command("Close");
        // Last Score 30 is the second game of test4Close.
        assertEquals("\nScore:\n0\nLast Score:\n30\nBest Score\n170", scoreAlert());
        command(null);
        waitFor(Form.class);
        command("Exit");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // The host drops the MIDlet's context once Exit has destroyed it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
