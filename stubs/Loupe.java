/*
 * Stand-in for the outside loupe program that ML starts as ./lib/jar/Loupe.jar: a window that shows
 * the screen around the mouse pointer enlarged. The Maven build makes lib/jar/Loupe.jar from it.
 */
import java.awt.AWTException;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Loupe {

    public static int captureSize=60;//拡大する範囲の一辺
    public static int zoom=4;//拡大率

    public static void main(String[] args) throws AWTException {
        Robot robot=new Robot();
        SwingUtilities.invokeLater(() -> {
            JFrame frame=new JFrame("ルーペ");
            JLabel view=new JLabel();
            frame.add(view);
            frame.setSize(captureSize*zoom,captureSize*zoom);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            // マウスポインタ周辺を取り込み，拡大して表示し直す
            new Timer(50,e -> {
                Point p=MouseInfo.getPointerInfo().getLocation();
                Image shot=robot.createScreenCapture(new Rectangle(p.x-captureSize/2,p.y-captureSize/2,captureSize,captureSize));
                view.setIcon(new ImageIcon(shot.getScaledInstance(captureSize*zoom,captureSize*zoom,Image.SCALE_FAST)));
            }).start();

            frame.setVisible(true);
        });
    }
}
