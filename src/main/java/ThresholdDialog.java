/*
 * Opens, from its constructor, a separate window held in the frame field. Its fields are prefilled
 * with the current ML.minThreshold and ML.maxThreshold values, so the user edits a lower and an
 * upper bound. On OK, both texts are parsed as doubles. A pair whose lower value is strictly below
 * the upper goes to ML.setMinThreshold and then ML.setMaxThreshold, and the window is disposed.
 * Bad text or an out-of-order pair shows a message and keeps the window open.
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
class ThresholdDialog extends JFrame{
    /**
     * This inner frame, not the ThresholdDialog object itself, is the one that is laid out and
     * made visible.
     */
    JFrame frame = new JFrame();

    public ThresholdDialog(){
        //タイトル・表示サイズの決定
        frame.setTitle("温度差の閾値を半角数字で入力してください");
        frame.setSize(400, 120);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        //フィールド作成
        JTextField field1 = new JTextField(String.valueOf(ML.minThreshold));
        JTextField field2 = new JTextField(String.valueOf(ML.maxThreshold));
        //ボタンを作成
        JButton button = new JButton("OK");
        button.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                try{
                    //入力された数値を正常にDouble型にパースできるかどうかのテスト
                    double threshold1 = Double.parseDouble(field1.getText());
                    double threshold2 = Double.parseDouble(field2.getText());
                    //下限値が上限値以上の場合
                    if(threshold1 >= threshold2){
                        JOptionPane.showMessageDialog(null, "下限値は上限値よりも小さな値を設定してください。");
                    } else {
                        //正常な値が入力された場合，変数に設定して閉じる
                        ML.setMinThreshold(threshold1);
                        ML.setMaxThreshold(threshold2);
                        // Disposal happens only after both setters run, so a rejected pair leaves
                        // the window open for correction.
                        frame.dispose();
                    }
                }catch (Exception convError){
                    //不正な値が入力された場合警告を出す
                    JOptionPane.showMessageDialog(null, "不正な値が入力されました\n正しい値を入力してください。");
                }
            }
        });
        //パネルの作成と要素の追加
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 2));
        panel.add(new JLabel("下限値:", JLabel.LEFT));
        panel.add(field1);
        panel.add(new JLabel("上限値:", JLabel.LEFT));
        panel.add(field2);
        panel.add(button);
        frame.add(panel, BorderLayout.NORTH);
        // Passing null centres the window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
