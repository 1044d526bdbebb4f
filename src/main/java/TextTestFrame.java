/*
 * Builds a window with two text fields, prefilled with 1 and 2, and an OK button. The button
 * parses both fields as doubles. When the first value is strictly below the second, it passes them
 * to ML.setMinThreshold and ML.setMaxThreshold. Bad text or an out-of-order pair only shows a
 * message dialog, and the window stays open in every case.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class TextTestFrame extends JFrame {

    public TextTestFrame(){
        setTitle("温度差の閾値を半角数字で入力してください");
        setSize(300,120);
        JTextField field1 = new JTextField("1");
        JTextField field2 = new JTextField("2");
        JButton button = new JButton("OK");
        button.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                try{
                    double threshold1 = Double.parseDouble(field1.getText());
                    double threshold2 = Double.parseDouble(field2.getText());
                    // Equal values are rejected as well: 2 and 2 fails this check, while 1.5 and 2
                    // passes.
                    if(threshold1 >= threshold2){
                        JOptionPane.showMessageDialog(null, "下限値は上限値よりも小さな値を設定してください。");
                    } else {
                        ML.setMinThreshold(threshold1);
                        ML.setMaxThreshold(threshold2);
                    }
                }catch (Exception convError){
                    JOptionPane.showMessageDialog(null, "不正な値が入力されました\n正しい値を入力してください。");
                }
            }
        });

        JPanel panel = new JPanel();
        // Three rows of two cells: the label and field for each bound fill the first two rows, and
        // the button sits alone in the last.
        panel.setLayout(new GridLayout(3, 2));
        panel.add(new JLabel("下限値:", JLabel.LEFT));
        panel.add(field1);
        panel.add(new JLabel("上限値:", JLabel.LEFT));
        panel.add(field2);
        panel.add(button);

        add(panel, BorderLayout.NORTH);
    }
}
