/*
 * Lets the user pick the side length of the square window that ML.scan uses, and shows a preview
 * of that size. A slider runs from 5 to 99. Each change stores the value in the static filterSize,
 * updates the text label and redraws a 120 by 120 preview with a white square outline of that
 * size, replacing the preview label in the east panel. Clicking 確定 passes the value to
 * ML.setFilterSize and disposes the window; clicking 閉じる disposes it without passing anything
 * back. Every widget is held in a static field, so opening another window replaces the references
 * held by the earlier one.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilterSizeSetter implements ChangeListener,MouseListener{

    public static JFrame sliderFrame;
    public static JPanel thermalSliderPanel;
    public static JPanel buttonsPanel;
    public static JPanel panelEAST;
    public static JLabel labelEAST;
    public static JSlider slider;
    public static JLabel label;
    public static JButton decideButton;
    public static JButton closeButton;
    public static BufferedImage square_img;

    /**
     * Holds the slider's value; it stays 0 until the constructor copies ML's current size into it.
     */
    public static int filterSize=0;
    public static int squareImageSize=120;

    FilterSizeSetter(){

        //フレーム1の設定
        sliderFrame = new JFrame();
        sliderFrame.setTitle("フィルタサイズ設定画面");
        sliderFrame.setSize(850,190);
        sliderFrame.setLocationRelativeTo(null);
        sliderFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);


        panelEAST=new JPanel();

        // The first preview is drawn before the slider exists, so it takes the size from ML.
        // TYPE_3BYTE_BGR starts all black. With size 5 the corner is 120/2-5/2 = 58, and drawRect
        // covers 58 to 63, which puts the outline near the middle.
        square_img=new BufferedImage(squareImageSize,squareImageSize,BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = square_img.getGraphics();
        graphics.setColor(Color.white);//色設定
        graphics.drawRect(squareImageSize/2-ML.filterSize/2,squareImageSize/2-ML.filterSize/2,ML.filterSize,ML.filterSize);//四角を描く
        graphics.dispose();




        decideButton = new JButton("確定");
        closeButton = new JButton("閉じる");
        decideButton.addMouseListener(this);
        closeButton.addMouseListener(this);

        /* -- フレーム1にスライダとラベルを配置 -- */
        slider = new JSlider();
        slider.setMaximum(99);//最大値
        slider.setMinimum(5);//最小値
        slider.setMajorTickSpacing(8);//主目盛り間隔
        slider.setMinorTickSpacing(2);//補助目盛り間隔
        slider.setPaintTicks(true);//目盛り表示
        slider.setPaintLabels(true);//ラベル表示
        // While dragging, the knob snaps to the minor ticks, which are 2 apart.
        slider.setSnapToTicks(true);//目盛りに吸着する
        slider.setPreferredSize(new Dimension(650,70));//サイズ設定

        // Starts from the size ML currently uses. This setValue fires no change event into this
        // class, because the listener is only added afterwards.
        filterSize=ML.getFilterSize();
        slider.setValue(filterSize);//初期値

        slider.addChangeListener(this);

        //パネルの作成
        thermalSliderPanel = new JPanel();
        buttonsPanel = new JPanel();


        //ラベルの作成
        label = new JLabel();
        label.setText("フィルタサイズ：" + slider.getValue());

        //パネルへの配置
        thermalSliderPanel.add(slider);
        thermalSliderPanel.add(label);
        buttonsPanel.add(decideButton);
        buttonsPanel.add(closeButton);
        
        // Creates labelEAST; it must exist before panelEAST.add on the next lines.
        east_Image_Setter(square_img);

        // The preview label sits alone in the east panel; stateChanged replaces it by removing the
        // old label and adding a new one.
        panelEAST.add(labelEAST);

        //フレームへの配置
        sliderFrame.add(thermalSliderPanel,BorderLayout.CENTER);
        sliderFrame.add(panelEAST,BorderLayout.EAST);
        sliderFrame.add(buttonsPanel,BorderLayout.SOUTH);

        //フレームの状態設定
        sliderFrame.setResizable(false);
        sliderFrame.setVisible(true);
    }

    /**
     * Builds a new labelEAST on each call, so the caller must remove the old label and add the new
     * one. Height -1 keeps the aspect ratio.
     */
    public static void east_Image_Setter(BufferedImage e){
        
        ImageIcon icon=new ImageIcon(e);
        Image img=icon.getImage();
        Image sclimg=img.getScaledInstance(icon.getIconWidth(),-1,Image.SCALE_SMOOTH);
        ImageIcon cimg=new ImageIcon(sclimg);
        labelEAST=new JLabel(cimg,JLabel.CENTER);
        labelEAST.setIcon(cimg);
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        // The value only lives here until 確定 is clicked, so ML keeps scanning with its old size in
        // the meantime.
        filterSize=slider.getValue();

        label.setText("フィルタサイズ：" + filterSize);

        square_img=new BufferedImage(squareImageSize,squareImageSize,BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = square_img.getGraphics();
        graphics.setColor(Color.white);//色設定
        // At the top value 99 the corner is 60-49 = 11 and the outline runs from 11 to 110, which
        // still fits inside the 120-pixel image.
        graphics.drawRect(squareImageSize/2-filterSize/2,squareImageSize/2-filterSize/2,filterSize,filterSize);//四角を描く
        graphics.dispose();

        panelEAST.remove(labelEAST);
        east_Image_Setter(square_img);
        panelEAST.add(labelEAST);

        // Called after the label swap so the frame lays out and shows the new preview.
        sliderFrame.setVisible(true);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only this button writes back. ML reads filterSize on each scan, so the new size applies
        // from the next mapping run.
        if(e.getSource().equals(decideButton)) {
            ML.setFilterSize(filterSize);
            sliderFrame.dispose();
        }
        if(e.getSource().equals(closeButton)) {
            sliderFrame.dispose();
        }
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

}
