/*
 * Drives ML's Swing interface from the JUnit thread and checks the results through ML's static
 * fields and the icon it shows. Each action is posted to the event thread and waited on. A modal
 * warning would block that wait, so click and pressOk detect one by timeout or polling and close
 * it before the next test. All tests share one ML window, so each puts back what it changed: the
 * toggled mapping, the written file, the filter size and the thresholds.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the program as ML joins it, from the project root with its sample data. ML keeps its
 * state in static fields, so it is built once, and each test leaves the first image shown and
 * unmarked.
 */
public class MLTest {

    /**
     * Opaque cyan in the ARGB form getRGB returns: alpha FF, red 00, green FF, blue FF. Marked
     * pixels are found by exact match to it.
     */
    static final int CYAN=0xFF00FFFF;

    @BeforeClass
    public static void start() throws Exception {
        // Loaded here, before any window: loading it on the event thread while the toolkit
        // thread builds the first mouse event deadlocks.
        Class.forName(MouseEvent.class.getName());
        // invokeAndWait builds ML on the event thread and returns only after the constructor ends,
        // so ML's static fields are set before any test reads them.
        SwingUtilities.invokeAndWait(ML::new);
    }

    /** Clicks a button; a warning that keeps the click from ending is closed and fails the test. */
    static void click(JButton button) throws Exception {
        // The task finishes only when the button's listeners return from the MOUSE_CLICKED event,
        // which has click count 1 at (1,1). A modal dialog opened by a listener therefore keeps it
        // pending.
        FutureTask<Void> done=new FutureTask<>(() -> button.dispatchEvent(new MouseEvent(button,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)), null);
        SwingUtilities.invokeLater(done);
        try{
            done.get(10,TimeUnit.SECONDS);
        }catch(TimeoutException stuck){
            JDialog warning=warning();
            // Disposing on the event thread ends the dialog's modal loop, so the pending click
            // finishes and later actions are not blocked.
            if(warning!=null) SwingUtilities.invokeLater(warning::dispose);
            fail("the click raised a warning");
        }
    }

    /**
     * Returns the first showing JDialog of any kind, or null. Every such dialog is treated as a
     * warning.
     */
    static JDialog warning() {
        for(Window w:Window.getWindows()){
            if(w instanceof JDialog&&w.isShowing()) return (JDialog)w;
        }
        return null;
    }

    static String shownName() {
        return ((JLabel)ML.panelNORTH.getComponent(0)).getText();
    }

    /** The picture that the main window shows, as the user sees it. */
    static BufferedImage shownImage() {
        Icon icon=((JLabel)ML.panelCENTER.getComponent(0)).getIcon();
        // Painting the icon into a new ARGB image lets pixels be read with getRGB, whatever image
        // type the icon holds.
        BufferedImage image=new BufferedImage(icon.getIconWidth(),icon.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null,image.getGraphics(),0,0);
        return image;
    }

    static int cyanCount(BufferedImage image) {
        int n=0;
        for(int y=0;y<image.getHeight();y++){
            for(int x=0;x<image.getWidth();x++){
                if(image.getRGB(x,y)==CYAN) n++;
            }
        }
        return n;
    }

    @Test
    public void startShowsFirstImageAndItsName() {
        assertTrue(ML.frame.isShowing());
        // Sorting makes the check independent of the order in which ML lists the files.
        assertEquals(Arrays.asList("A.JPG","B.JPG"),Arrays.asList(ML.infraRedImageName).stream().sorted().toList());
        assertEquals(ML.infraRedImageName[0],shownName());
        BufferedImage shown=shownImage();
        assertEquals(32,shown.getWidth());
        assertEquals(24,shown.getHeight());
    }

    @Test
    public void browsingMovesThroughBothImagesAndStopsAtEitherEnd() throws Exception {
        click(ML.startButton);
        click(ML.nextButton);
        assertEquals(ML.infraRedImageName[1],shownName());
        // Pressing next after starting the mapping resets the button text, and the new image has
        // no cyan pixels.
        assertEquals("マッピングスタート",ML.startButton.getText());
        assertEquals(0,cyanCount(shownImage()));
        click(ML.nextButton);
        assertEquals(ML.infraRedImageName[1],shownName());
        click(ML.backButton);
        click(ML.backButton);
        // The second next stayed at index 1, and two backs from there reach 0.
        assertEquals(0,ML.currentImageCounter);
        assertEquals(ML.infraRedImageName[0],shownName());
    }

    @Test
    public void mappingMarksOnlyTheSpotWithinTheThresholds() throws Exception {
        // Marked 3 by 3 spot of each sample CSV: its centre row and column.
        int[] spot=ML.infraRedImageName[0].equals("A.JPG") ? new int[]{8,8} : new int[]{16,21};
        click(ML.startButton);
        assertEquals("元に戻す",ML.startButton.getText());
        BufferedImage shown=shownImage();
        for(int y=0;y<shown.getHeight();y++){
            for(int x=0;x<shown.getWidth();x++){
                // Being within 1 of the centre on both axes gives a 3 by 3 block. For the centre
                // {8,8}, that is rows and columns 7 to 9.
                boolean inSpot=Math.abs(y-spot[0])<=1&&Math.abs(x-spot[1])<=1;
                assertEquals("cell "+y+","+x,inSpot,shown.getRGB(x,y)==CYAN);
            }
        }
        // The marked image is written under the same name. The finally block deletes it so each
        // run starts without it.
        File saved=new File("./推論結果/"+ML.infraRedImageName[0]);
        try{
            BufferedImage written=ImageIO.read(saved);
            assertEquals(shown.getWidth(),written.getWidth());
            assertEquals(shown.getHeight(),written.getHeight());
            // getRGB takes x before y, so the column spot[1] comes first.
            assertEquals(CYAN,written.getRGB(spot[1],spot[0]));
        }finally{
            saved.delete();
        }
        click(ML.startButton);
        assertEquals("マッピングスタート",ML.startButton.getText());
        assertEquals(0,cyanCount(shownImage()));
    }

    @Test
    public void filterSizeIsSetOnlyBy確定() throws Exception {
        try{
            // invokeAndWait makes sure the window and FilterSizeSetter's fields exist before the
            // slider is used.
            SwingUtilities.invokeAndWait(() -> ML.menuitem1.doClick());
            SwingUtilities.invokeAndWait(() -> FilterSizeSetter.slider.setValue(9));
            click(FilterSizeSetter.decideButton);
            assertEquals(9,ML.getFilterSize());
            // isDisplayable is false only once the window has been disposed, not merely hidden.
            assertFalse(FilterSizeSetter.sliderFrame.isDisplayable());

            SwingUtilities.invokeAndWait(() -> ML.menuitem1.doClick());
            SwingUtilities.invokeAndWait(() -> FilterSizeSetter.slider.setValue(13));
            click(FilterSizeSetter.closeButton);
            assertEquals(9,ML.getFilterSize());
            assertFalse(FilterSizeSetter.sliderFrame.isDisplayable());
        }finally{
            // Puts back 5 so later tests run with the same filter size.
            ML.setFilterSize(5);
        }
    }

    /**
     * Depth-first, parent before children, in component order. pressOk depends on this order for
     * get(0) and get(1).
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found=new ArrayList<>();
        for(Component c:container.getComponents()){
            if(type.isInstance(c)) found.add(type.cast(c));
            if(c instanceof Container) found.addAll(find((Container)c,type));
        }
        return found;
    }

    /** Presses OK in the threshold window; a warning that it raises is closed and returned. */
    static JDialog pressOk(Frame window, String lower, String upper) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields=find(window,JTextField.class);
            fields.get(0).setText(lower);
            fields.get(1).setText(upper);
        });
        // invokeLater is used because a modal warning opened inside doClick would block
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> find(window,JButton.class).get(0).doClick());
        JDialog warning=null;
        // Polls up to 20 times at 100 ms, about 2 seconds. It stops early when a dialog shows or
        // the window is disposed after accepting the input.
        for(int i=0;i<20&&warning==null&&window.isDisplayable();i++){
            Thread.sleep(100);
            warning=warning();
        }
        if(warning!=null) SwingUtilities.invokeLater(warning::dispose);
        // The empty task waits until the dispose and any earlier queued events have run.
        SwingUtilities.invokeAndWait(() -> {});
        return warning;
    }

    @Test
    public void thresholdsAreSetOnlyFromTwoOrderedNumbers() throws Exception {
        SwingUtilities.invokeAndWait(() -> ML.menuitem2.doClick());
        Frame window=null;
        for(Frame f:Frame.getFrames()){
            // If no showing frame has this title, window stays null and pressOk fails.
            if(f.isShowing()&&f.getTitle().equals("温度差の閾値を半角数字で入力してください")) window=f;
        }
        try{
            // Equal bounds, and then a non-number, each raise a warning. The thresholds stay at 1
            // and 2, and the window stays open.
            assertNotNull(pressOk(window,"2","2"));
            assertNotNull(pressOk(window,"x","2"));
            assertEquals(1,ML.minThreshold,0);
            assertEquals(2,ML.maxThreshold,0);
            assertTrue(window.isShowing());

            // Two ordered numbers are accepted without a warning, and the window is disposed.
            assertNull(pressOk(window,"0.5","3"));
            assertEquals(0.5,ML.minThreshold,0);
            assertEquals(3,ML.maxThreshold,0);
            assertFalse(window.isDisplayable());
        }finally{
            window.dispose();
            ML.setMinThreshold(1);
            ML.setMaxThreshold(2);
        }
    }

    @Test
    public void loupeStartsTheLoupeJar() throws Exception {
        SwingUtilities.invokeAndWait(() -> ML.menuitem3.doClick());
        // Gives the child process time to start. A process without a known command line maps to ""
        // and is not counted.
        Thread.sleep(2000);
        List<ProcessHandle> loupes=ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("lib/jar/Loupe.jar")).toList();
        try{
            assertEquals(1,loupes.size());
            assertTrue(loupes.get(0).isAlive());
        }finally{
            // Destroying the matched processes keeps them from outliving the test.
            loupes.forEach(ProcessHandle::destroy);
        }
    }
}
