/**
 * Starts the program by opening the 350 by 165 main window and applying its size fields once.
 */
public class unit2full{
    //フレーム作成時のフレームの幅，高さ指定
    private static final int  frameWidth  = 350;
    private static final int  frameHeight = 165;
    //フレームの作成と，表示
    //プログラムの開始フレーム作成
    public static mainFrame mf;
    public static void main(String[] args){
	mf = new mainFrame(frameWidth,frameHeight);
	mf.set();
    }
}
