/*
 * Shows the files in ./InfraRedImages one at a time, with back and next buttons, and pairs each
 * file with a CSV in ./lib/Thermal_CSV whose rows and columns give a temperature for each pixel
 * row and column. The start button rereads the current CSV. scan then compares each cell with the
 * coolest cell on the border of a filterSize square centred on it, paints the pixels whose
 * difference falls between minThreshold and maxThreshold, displays the result and writes it under
 * ./推論結果. All state is static. currentImageCounter selects the file, and thermalCsvSizeReader must
 * set the row and column counts before thermalCsvDataReader sizes its array. The menu opens
 * FilterSizeSetter, constructs a ThresholdDialog or launches a separate jar, and the static
 * setters let other windows change the filter size and thresholds.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ML implements MouseListener,ActionListener{


    /*-------フレーム関連---------*/
    public static JFrame frame;//赤外線画像用フレーム
    public static JMenuBar menubar;
    public static JMenu menu1;
    public static JMenuItem menuitem1;
    public static JMenuItem menuitem2;
    public static JMenuItem menuitem3;
    public static JPanel panelNORTH;
    public static JLabel labelNORTH;
    public static JPanel panelCENTER;
    public static JLabel labelCENTER;
    public static JPanel panelSOUTH;
    public static JLabel labelSOUTH;
    public static JButton startButton;
    public static JButton nextButton;
    public static JButton backButton;





    /*-------赤外線画像パス関連--------*/
    //赤外線画像関連
    public static String infraRedImagePath="./InfraRedImages";
    public static File infraRedImagefolder=new File(infraRedImagePath);
    public static String[] infraRedImageName;
    /**
     * Files found by count(); each call adds to this total. It sizes the name array and bounds the
     * next button.
     */
    public static int count=0;
    public static int infraRedImageCount=0;

    //温度データcsv関連
    public static String thermalCsvName;


	/*-------GraphicsEnvironmentの利用-------*/
	public static GraphicsEnvironment env;
	public static DisplayMode displayMode;
    public static int disp_width;
    public static int disp_height;


    /*-------カウンタ関連-------*/
    public static int currentImageCounter=0;
    /**
     * Row and column counts of the CSV read most recently. They size thermalCsvData and limit the
     * scan loops.
     */
    public static int thermal_line_count;
    public static int thermal_col_count;


    /*--画像関連-----*/
    public static ImageIcon icon;
    /**
     * Scale factor for the centre image: 1 shows it at file size, and 0.5 would halve the width,
     * with the height following.
     */
    public static double ratio=1;//拡大率


    /*--赤外線画像関連-----*/
    public static BufferedImage readImage=null;
    public static BufferedImage tempImage=null;
    /**
     * Size of the last image read successfully. A failed read leaves these values unchanged.
     */
    public static int img_width=10;//横幅(X軸)
    public static int img_height=10;//縦の幅(Y軸)



    /*--温度データ関連-----*/
    public static String[][] thermalCsvData;



    /*---フィルタ関連-----*/
    public static int filterSize=5;
    public static int skip=1;
    /**
     * scan does not read this value; it compares against minThreshold and maxThreshold.
     */
    public static int thermalThreshold=2;//摂氏2度以上の場合～
    /**
     * Both are computed once, when the class loads, from the initial size 5: 25 cells in the
     * square and 25-9 = 16 on its border.
     */
    public static int dataSize=filterSize*filterSize;
    public static int outerEdgeSize=dataSize-(filterSize-2)*(filterSize-2);
    public static double narrowThermalMax=7777;
    public static double narrowThermalMin=-7777;
    public static double narrowThermalAve=0;
    public static double stdev=0;//sigma
    /**
     * A pixel is painted when centre minus border minimum lies between these two values, both ends
     * included.
     */
    public static double minThreshold=1;
    public static double maxThreshold=2;
    /**
     * True while the centre shows the painted result. The start button toggles it, and next and
     * back clear it.
     */
    public static boolean detectFlag=false;
    public static double sumForAve=0;
    public static double sumPixelValue=0;//一時的にピクセル値を記憶
    public static double avePixelValue=0;//一時的にピクセル値の平均値を記憶
    public static int pixelCounter=0;//一時的にカウンタを記憶
    public static double thermalSum=0;
    public static double thermalAverage=0;
    public static double tempValue=0;
    public static double thermalStdev=0;


    


    
    public ML() {

        //フォルダの存在確認
        if (infraRedImagefolder.exists()) {
            //画像の数をカウント
			count(infraRedImagefolder.listFiles(File::isFile));
            //取得した画像枚数を画像数に代入
            infraRedImageCount=count;
		} else {
            JOptionPane.showMessageDialog(null, "「./」に「InfraRedImages」フォルダが存在しないためアプリケーションを実行できません。");
            return;
        }

        //画像名を格納する配列を定義
        infraRedImageName=new String[infraRedImageCount];
        //ファイルリストを取得して格納
        String[] files=infraRedImagefolder.list((dir,name)->new File(dir,name).isFile());
        //格納された画像ファイル名を配列に格納
        for(int j=0;j<files.length;j++){

            infraRedImageName[j]=files[j];
            

            // Every "JPG" in the name becomes "csv"; for example, IMG01.JPG maps to
            // ./lib/Thermal_CSV/IMG01.csv.
            thermalCsvName="./lib/Thermal_CSV/"+infraRedImageName[j].replace("JPG", "csv");
            

            //下部メソッド呼び出し
            thermalCsvSizeReader(thermalCsvName);
            thermalCsvDataReader(thermalCsvName);
         }


        // The name label and the image label are built before the frame so that buildUI can place
        // them; at least one file must be in the folder.
        imageNameSetterOnNorth(infraRedImageName[currentImageCounter]);
        center_Image_Setter(readImageMethod(infraRedImageName[currentImageCounter]));

        frame=new JFrame();
        frame.setSize(700, 650);
        frame.setTitle("周囲との温度差をマッピングするツール");
        frame.setLocationRelativeTo(null);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);//ウィンドウを閉じる時の動作 mainフレームを閉じることで終了

        buildUI();

        frame.setResizable(false);
        frame.setVisible(true);
    
    
        
    }

    /**
     * Must run after labelNORTH and labelCENTER exist, because it puts them into new panels. Later
     * code swaps those labels in place.
     */
    public void buildUI(){


        //NORTHの装飾
        panelNORTH=new JPanel();
        panelNORTH.add(labelNORTH);
        panelNORTH.setBackground(new Color(45,45,45));

        //CENTERの装飾
        panelCENTER= new JPanel();
        panelCENTER.add(labelCENTER);
        panelCENTER.setBackground(new Color(45,45,45));

        //SOUTHの装飾
        panelSOUTH= new JPanel();
        panelSOUTH.setLayout(new BorderLayout());
        panelSOUTH.setBackground(new Color(45,45,45));
        

        //button選択
        startButton=new JButton("マッピングスタート");
        nextButton=new JButton("次の画像へ");
        backButton=new JButton("前の画像へ");


        startButton.addMouseListener(this);
        nextButton.addMouseListener(this);
        backButton.addMouseListener(this);

        panelSOUTH.add(backButton,BorderLayout.LINE_START);
        panelSOUTH.add(startButton,BorderLayout.CENTER);
        panelSOUTH.add(nextButton,BorderLayout.LINE_END);

        

        //メニューバーの設定と追加
        menubar = new JMenuBar();
        menubar.setBackground(new Color(45,45,45));

        menu1 = new JMenu("パラメータ変更");
        menu1.setForeground(Color.WHITE);
        menubar.add(menu1);

        menuitem1 = new JMenuItem("フィルタサイズ変更");
        menuitem2 = new JMenuItem("温度差の閾値設定");
        menuitem3 = new JMenuItem("ルーペ");

        menu1.add(menuitem1);
        menu1.add(menuitem2);
        menu1.add(menuitem3);

        menuitem1.addActionListener(this);
        menuitem2.addActionListener(this);
        menuitem3.addActionListener(this);


        //Frame内部のパネルへの配置
        frame.setLayout(new BorderLayout());
        frame.setJMenuBar(menubar);//フレームに対するメニューバーの設置
        frame.add(panelNORTH,BorderLayout.PAGE_START);
        frame.add(panelCENTER,BorderLayout.CENTER);
        frame.add(panelSOUTH,BorderLayout.PAGE_END);
    }






    //サーマルcsvファイルの読み込み(行数と列数の取得)
    public static void thermalCsvSizeReader(String csvPath){

        String thermal_line="";
        ArrayList<String> thermal_data=new ArrayList<>();

        try {
            // If reading fails, a dialog appears and the counts come from the lines read before
            // the failure, which can be none. For example, three lines whose first is
            // "20.1,20.3,19.8" give 3 rows and 3 columns.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(csvPath));

            //CSVファイルを1行ずつ読み込む
            while (thermal_line != null) {

                thermal_line = bufferedReader.readLine();

                if (thermal_line != null) {
                    // ArrayListに読み込んだ行を追加
                    thermal_data.add(thermal_line);
                }
            }
    
            //BufferedReaderを閉じる
            bufferedReader.close();
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(null, "温度データが格納されたCSVファイル「" + csvPath + "」の読み込みに失敗しました。");
        }
        catch(NumberFormatException f){
            JOptionPane.showMessageDialog(null, "温度データが格納されたCSVファイル「" + csvPath + "」に不正なフォーマットが存在します。");
        }

        thermal_line_count=thermal_data.size();
        // The column count comes from the first line only; an empty file gives a 0 by 0 grid.
        thermal_col_count=thermal_data.isEmpty()?0:thermal_data.get(0).split(",").length;


        
    }






    //サーマルcsvファイルの読み込み(温度データの格納)
    public static void thermalCsvDataReader(String csvPath){

        // Reads the file a second time, into an array sized by the earlier call. The file has to
        // keep the same number of lines between the two reads, and no line may have more fields
        // than the first.
        String thermal_line="";
        ArrayList<String> thermal_data=new ArrayList<>();

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(csvPath));

            //CSVファイルを1行ずつ読み込む
            while (thermal_line != null) {

                thermal_line = bufferedReader.readLine();

                if (thermal_line != null) {
                    // ArrayListに読み込んだ行を追加
                    thermal_data.add(thermal_line);
                }
            }
    
            //BufferedReaderを閉じる
            bufferedReader.close();
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(null, "温度データが格納されたCSVファイル「" + csvPath + "」の読み込みに失敗しました。");
        }
        catch(NumberFormatException f){
            JOptionPane.showMessageDialog(null, "温度データが格納されたCSVファイル「" + csvPath + "」に不正なフォーマットが存在します。");
        }


        thermalCsvData=new String[thermal_line_count][thermal_col_count];

        int thermalIndex1=0;
        int thermalIndex2=0;

        for(String thermalCsvLine:thermal_data){
            

            String[] thermalCsvCols=thermalCsvLine.split(",");

            for(String thermalCol:thermalCsvCols){

                // Row index is the line number and column index is the field position, so the cell
                // at row y and column x matches the image pixel (x, y).
                thermalCsvData[thermalIndex1][thermalIndex2]=thermalCol;
                

                thermalIndex2++;

            }
            // The column index restarts for each line; a line with fewer fields than the first
            // leaves its last cells null.
            thermalIndex2=0;
            thermalIndex1++;

        }//ダブル拡張for文終わり


        
    }//メソッドの終わり




    /**
     * Loads the grid that belongs to the image being shown, so scan never works on the grid left
     * over from the startup loop.
     */
    public static void thermalCsvReaderMethod(){


        thermalCsvName="./lib/Thermal_CSV/"+infraRedImageName[currentImageCounter].replace("JPG", "csv");
        

        thermalCsvSizeReader(thermalCsvName);
        thermalCsvDataReader(thermalCsvName);

        
    }



    //中央画像の読み込み
    public static BufferedImage readImageMethod(String imageName){

        

        try {

            // Builds the path from the folder path and the bare file name.
            BufferedImage image = ImageIO.read(new File(infraRedImagePath+"/"+imageName));
            // read gives null for a file that is no image; as on any failure, the last image is kept.
            if(image==null) throw new IOException(imageName);
            readImage = image;
            img_width=readImage.getWidth();
            img_height=readImage.getHeight();

        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "バックグランドでの画像読み込みに失敗しました。");
        }

        // Returns the shared readImage object itself. scan paints into that object, and only
        // reading the file again gives back unpainted pixels.
        return readImage;
    }





    //NORTHにつける画像名の表記
    public static void imageNameSetterOnNorth(String imageName){
        // Creates a new label each time; the caller removes the old one from panelNORTH and adds
        // this one.
        labelNORTH=new JLabel(imageName,JLabel.CENTER);
        labelNORTH.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 25));
        labelNORTH.setForeground(Color.WHITE);
    }



    //中央画像表示メソッド
    public static void center_Image_Setter(BufferedImage e){
        
        ImageIcon icon=new ImageIcon(e);
        Image img=icon.getImage();
        // Width is scaled by ratio, and a height of -1 keeps the aspect ratio; like labelNORTH,
        // the caller swaps the new label into its panel.
        Image sclimg=img.getScaledInstance((int)(icon.getIconWidth()*ratio),-1,Image.SCALE_SMOOTH);
        ImageIcon cimg=new ImageIcon(sclimg);
        labelCENTER=new JLabel(cimg,JLabel.CENTER);
        labelCENTER.setIcon(cimg);
    }


    //画像数のカウントメソッド
    public static void count(File[] files) {
        for (File file : files) {
           if (file.isDirectory()) { // フォルダがあった場合
             //再帰的にカウントする
			count(file.listFiles());
           } else if (file.isFile()) { // ファイルがあった場合
             count++;
           }
        }
      }



    //中央画素と周囲の外枠画素の最小値との温度差が閾値範囲内の画素を着色する
    public static void scan(BufferedImage scanImage){


        // For size 5 and 120 rows, i runs from 2 to 117; the half-width is 2.
        for(int i=filterSize/2;i<thermal_line_count-filterSize/2;i=i+skip){
            for(int j=filterSize/2;j<thermal_col_count-filterSize/2;j=j+skip){

                // Border cells of the square centred on (i, j): the first and last rows in full,
                // and only the two end cells of each middle row. For size 5 that gives 5+5+3+3 =
                // 16 values.
                List<Double> outerEdgeDataArray = new ArrayList<>(); 
                
                
                for(int k=i-filterSize/2;k<=i+filterSize/2;k++){
                    for(int l=j-filterSize/2;l<=j+filterSize/2;l++){
                        if(k==i-filterSize/2) {
                            outerEdgeDataArray.add(Double.parseDouble(thermalCsvData[k][l]));
                        }
                        else if(k==i+filterSize/2) {
                            outerEdgeDataArray.add(Double.parseDouble(thermalCsvData[k][l]));
                        }
                        else if(l==j-filterSize/2) {
                            outerEdgeDataArray.add(Double.parseDouble(thermalCsvData[k][l]));
                        }
                        else if(l==j+filterSize/2) {
                            outerEdgeDataArray.add(Double.parseDouble(thermalCsvData[k][l]));
                        }
                        
                    };//filterSize°フィルタ範囲内の周囲画素値を格納するための2重for文
                };



                // Example: centre 30.5 and border minimum 29.0 give a difference of 1.5, which
                // lies inside the default 1 to 2, so pixel (x=j, y=i) becomes 0x00FFFF; a
                // difference of 2.5 leaves the pixel as it is. The image has to be at least as
                // large as the grid.
                if(Double.parseDouble(thermalCsvData[i][j])-Collections.min(outerEdgeDataArray)>=minThreshold&&Double.parseDouble(thermalCsvData[i][j])-Collections.min(outerEdgeDataArray)<=maxThreshold){
                    scanImage.setRGB(j, i, 0x00FFFF);
                }//判定処理
            };//2重for文終わり
        };//2重for文終わり

        // Shows the painted image in place of the old centre label.
        panelCENTER.remove(labelCENTER);
        center_Image_Setter(scanImage);
        panelCENTER.add(labelCENTER);

        frame.setVisible(true);
       
    };//メソッド終わり



	@Override
	public void mouseClicked(MouseEvent e) {
        if(e.getSource().equals(startButton)) {
            if(detectFlag==false){
                try{
                    // Rereads the CSV and the image on every run, so mapping always starts from
                    // unpainted pixels and the current file's grid.
                    thermalCsvReaderMethod();
                    tempImage=readImageMethod(infraRedImageName[currentImageCounter]);
                    scan(tempImage);
                    // The flag and the button text change before the save, so a failed save still
                    // leaves the painted view in the 元に戻す state; any exception from the mapping
                    // steps also ends up in this catch.
                    detectFlag=true;
                    startButton.setText("元に戻す");

                    // The marked image is saved as PNG under the image's own name.
                    ImageIO.write(tempImage,"png",new File("./推論結果/"+infraRedImageName[currentImageCounter]));
                    
                    
                } catch (Exception f) {
                    JOptionPane.showMessageDialog(null, "マッピングまたは推論結果の保存に失敗しました。");
                }
                
            }
            else{
                // Undo reads the file from disk again, which replaces the painted pixels with an
                // unmarked copy.
                panelCENTER.remove(labelCENTER);
                center_Image_Setter(readImageMethod(infraRedImageName[currentImageCounter]));
                panelCENTER.add(labelCENTER);
                frame.setVisible(true);
                detectFlag=false;
                startButton.setText("マッピングスタート");
            }
            
        }


        //現在カウンタよりも +1 したものが画像数よりも下であれば
        if(e.getSource().equals(nextButton)) {
            // The upper bound is the number of files in the image folder.
            if(currentImageCounter<count-1){

                //画像をスキップ
                currentImageCounter=currentImageCounter+1;

                // Same label swap as in scan, but with the unpainted image of the new index.
                panelCENTER.remove(labelCENTER);
                center_Image_Setter(readImageMethod(infraRedImageName[currentImageCounter]));
                panelCENTER.add(labelCENTER);

                //画像名表示設定
                panelNORTH.remove(labelNORTH);
                imageNameSetterOnNorth(infraRedImageName[currentImageCounter]);//名前表記に変更
                panelNORTH.add(labelNORTH);

                // Leaving the painted state means the next start press maps the newly shown image.
                if(detectFlag){
                    detectFlag=false;
                    startButton.setText("マッピングスタート");
                }


                frame.setVisible(true);
            }
        }


        //現在カウンタが0よりも上であれば
        if(e.getSource().equals(backButton)){
            if(currentImageCounter>0){
                //画像を戻す
                currentImageCounter=currentImageCounter-1;

                // Mirrors the next branch, one index back.
                panelCENTER.remove(labelCENTER);
                center_Image_Setter(readImageMethod(infraRedImageName[currentImageCounter]));
                panelCENTER.add(labelCENTER);

                //画像名表示設定
                panelNORTH.remove(labelNORTH);
                imageNameSetterOnNorth(infraRedImageName[currentImageCounter]);//名前表記に変更
                panelNORTH.add(labelNORTH);

                if(detectFlag==true){
                    detectFlag=false;
                    startButton.setText("マッピングスタート");
                }

                frame.setVisible(true);
            }
        }
    }



	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}


    @Override
    public void actionPerformed(ActionEvent e) {
        // A menu item's action command defaults to its text, so these tests match the labels set
        // in buildUI.
        if(e.getActionCommand()=="フィルタサイズ変更"){
            new FilterSizeSetter();
        }
        if(e.getActionCommand()=="温度差の閾値設定"){
            new ThresholdDialog();
        }
        if(e.getActionCommand()=="ルーペ"){
            try {
                // The path is relative to the working directory; passed as its own argument, it
                // reaches java unquoted on Linux and on Windows alike.
                Runtime.getRuntime().exec(new String[]{"java","-jar","./lib/jar/Loupe.jar"});
              } catch (IOException g) {
                JOptionPane.showMessageDialog(null, "外部プログラムの実行に失敗しました。");
              }
        }

    }




	/**
	 * >>> keeps the result between 0 and 255: 0xFF000000 gives 255 here, where >> would give -1.
	 */
	public static int alpha(int color) {
		return color>>>24;
	}
	/**
	 * Example: 0x80FF4020 gives r 0xFF, g 0x40 and b 0x20.
	 */
	public static int r(int color) {
		return (color>>16)&0x0000ff;
	}
	public static int g(int color) {
		return (color>>8)&0x0000ff;
	}
	public static int b(int color) {
		return color&0x0000ff;
	}
	/**
	 * Alpha is fixed at 255. Each component should be 0 to 255; a larger value spills into the
	 * neighbouring byte.
	 */
	public static int rgb(int r, int g, int b) {
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
	public static int argb(int alpha, int r, int g, int b) {
		return (alpha << 24) | (r << 16) | (g << 8) | b;
	}


    public static void setThermalThreshold(int thermalThreshold){
        ML.thermalThreshold=thermalThreshold;
    }


    public static int getThermalThreshold(){
        return thermalThreshold;
    }

    /**
     * Takes effect at the next scan, which reads filterSize each time it sets up its loops.
     */
    public static void setFilterSize(int filterSize){
        ML.filterSize=filterSize;
    }

    public static int getFilterSize(){
        return filterSize;
    }

    /**
     * Together with setMaxThreshold, sets the inclusive range that scan checks.
     */
    public static void setMinThreshold(double minThreshold){
        ML.minThreshold=minThreshold;
    }

    public static void setMaxThreshold(double maxThreshold){
        ML.maxThreshold=maxThreshold;
    }


    /**
     * Builds the window on the Swing event thread.
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new ML();
			}
        });
        
        
    }



}
