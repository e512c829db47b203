/*
 * Builds the main window with size fields, a name suffix field and buttons, and drives the unit
 * and full frames from them. A unit image comes from a file dialog, a drop from the desktop, or
 * the < and > buttons, which step through the image files in the loaded folder. Each of these
 * loads the file into UnitFrame, which hands its pixels to FullFrame. Before any draw or save, set
 * copies the text fields into FullFrame's display and save sizes. Saving builds a default name
 * from the loaded name, the suffix field and a counter, then asks for the final path.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

//メイン画面
//ファイル読み込み保存
class mainFrame extends Frame implements ActionListener,
					 DropTargetListener{
    //unit画像読み込みと処理
    UnitFrame       uf;
    //全体の画像用
    FullFrame       ff;
    
    Image img;
    int w,h;
    int unitW,unitH;
    int fullW,fullH;
    int saveW,saveH;

    String sfullW,sfullH;
    TextField       tfullW,tfullH;
    TextField       tsaveW,tsaveH;
    Button          buttonD;
    Button          buttonU;
    Button          buttonF;
    Button          btnL,btnR;
    String          fileN;

    //ユニットファイルの取り込みと保存先
    String dirLoad="",dirSave="";
    //取り込みフォルダ内のファイル名リスト
    String[] fileList;
    //取り込みファイル名
    String fileLoadName;     //extを含む名前
    String fileLoadExt;      //拡張の名前
    //保存ファイル名
    String fileSaveName;
    //ファイルパス
    String pathName;

    int posFile = -1;
    int maxFile;

    FileDialog fd = null;

    //保存時ファイル名加算パラメター
    int nSave = 0;

    TextField tfS;
    String addString;
    String addName;
    
    mainFrame(int w,int h){
	//親クラスコンストラクタ呼び出し(画面タイトル指定)
	super("Unit to Full Conversion (V.3.1)");
	uf = new UnitFrame();
	ff = new FullFrame();

	//初期化
	try{
	    // initUF.dat supplies the display width, height and name suffix on its first three lines;
	    // any IOException, including a missing file, falls back to 800, 600 and the default
	    // suffix.
	    BufferedReader br = 
		new BufferedReader(new FileReader("initUF.dat"));
	    sfullW = br.readLine();
	    sfullH = br.readLine();
	    addString = br.readLine();
	    br.close();
	}catch(IOException e){
	    sfullW = "800";
	    sfullH = "600";
	    addString = "-万華鏡-";
	}
	
	//フレーム作成
	Panel main = new Panel();
	Panel top = new Panel();	

	//サイズ入力フレームの設定
	main.setLayout(new  BorderLayout());
	top.setLayout(new GridLayout(2,1));
	Panel p1 = new Panel();
	p1.setLayout(new FlowLayout());
	p1.add(new Label("Display size",Label.RIGHT));
	p1.add(new Label("Width",Label.RIGHT));
	tfullW = new TextField(sfullW,5);
	p1.add(tfullW);
	p1.add(new Label("Height",Label.RIGHT));
	tfullH = new TextField(sfullH,5);
	p1.add(tfullH);
	top.add(p1);
	p1 = new Panel();
	p1.setLayout(new  FlowLayout());
	p1.add(new Label("Save size   ",Label.RIGHT));
	p1.add(new Label("Width",Label.RIGHT));
	// The save size fields start with the same values as the display size.
	tsaveW = new TextField(sfullW,5);
	p1.add(tsaveW);
	p1.add(new Label("Height",Label.RIGHT));
	tsaveH = new TextField(sfullH,5);
	p1.add(tsaveH);
	top.add(p1);
	p1 = new Panel();
	p1.setLayout(new FlowLayout());
	p1.add(new Label("Add name",Label.RIGHT));
	//文字列フィールド
	tfS = new TextField(addString,10);
	tfS.setEditable(true);
	p1.add(tfS);
	//ボタン行
	Panel bot = new Panel();
	bot.setLayout(new FlowLayout());
	bot.add(btnL = new Button("<"));
	btnL.addActionListener(this);
	bot.add(btnR = new Button(">"));
	btnR.addActionListener(this);
	bot.add(buttonU = new Button("LoadUnit"));
	buttonU.addActionListener(this);
	bot.add(buttonD = new Button("DrawFull"));
	buttonD.addActionListener(this);
	bot.add(buttonF = new Button("SaveFull"));
	buttonF.addActionListener(this);
	//画面にサイズ指定フレームを追加
	main.add(top,BorderLayout.NORTH);
	main.add(p1,BorderLayout.CENTER);
	main.add(bot,BorderLayout.SOUTH);
	//フレーム追加
	add(main);

	//画面サイズの設定と画面の表示
	setSize(w,h);
	setBackground(Color.white);
	setLocation(10,10);
	setVisible(true);
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e){
		    //フレームを隠し，フレームを破棄
		    setVisible(false);
		    dispose();
		    //プログラムを終了
		    System.exit(0);
		}
		public void windowClosed(WindowEvent e){
		    System.exit(0);
		}
	    });
	//OSからファイルを取り込む
	new DropTarget(this,this);
    }
    //ウィンドウの初期設定
    void set(){
	//画面サイズの設定
	fullW = Double.valueOf(tfullW.getText()).intValue();
	// Each size field is parsed through Double and truncated, so "800.9" becomes 800; non-numeric
	// text throws NumberFormatException.
	fullH = Double.valueOf(tfullH.getText()).intValue();
	//保存時の画像サイズの設定
	saveW = Double.valueOf(tsaveW.getText()).intValue();
	saveH = Double.valueOf(tsaveH.getText()).intValue();
	
	ff.setInit(fullW,fullH,saveW,saveH);
    }
    //ボタンの処理
    public void actionPerformed(ActionEvent e){
	String s = e.getActionCommand();
	if(s.equals("DrawFull")){  //画像を描く
	    // ff.img is only set by drawFull, so DrawFull and SaveFull do nothing until a full image
	    // has been drawn once.
	    if(ff.img != null){
		set();
		ff.setVisible(true);
		ff.drawFull();
	    }
	}else if(s.equals("LoadUnit")){    //画像を取り込み
	    loadUnit();
	    // If the dialog is cancelled, uf.img still holds the previous unit, so the full image is
	    // redrawn from it.
	    if(uf.img != null){
		set();
		ff.setVisible(true);
		ff.drawFull();
	    }
	}else if(s.equals("SaveFull")){  //画像をファイルに保存
	    if(ff.img != null){
		set();
		addName = tfS.getText();
		saveFull();
	    }
	}else if(s.equals("<")){ 
	    // posFile stays -1 until makeFileList finds the loaded name in its folder, so stepping
	    // needs a prior dialog load or drop.
	    if(posFile >= 0){
		bwdStep();
		set();
		ff.setVisible(true);
		ff.drawFull();
	    }
	}else if(s.equals(">")){
	    if(posFile >= 0){
		fwdStep();
		set();
		ff.setVisible(true);
		ff.drawFull();		
	    }
	}
    }

    //データロード表示
    void loadUnit(){
	//ファイル入力ダイアログ表示
	String   fullPath = getLoadFileName("ユニット画像入力");
	if(fullPath == null) return;
	uf.loadUnitFile  (fullPath,ff);
    }

    void loadUnit(String fullPath){
	//指定パスの画像を表示
	if(fullPath == null) return;
	uf.loadUnitFile  (fullPath,ff);
    }
    
    //データ保存操作
    void saveFull(){
	//ファイル名の自動生成
	String fn =  makeSaveName(fileLoadName,addName,
				  ++nSave,fileLoadExt);
	//ファイル出力ダイアログ
	String fullPath = getSaveFileName("画像保存(Jpg, jpeg, bmp, png, gif)",
					  fn);
	// nSave has already been incremented, so a cancelled dialog still uses up a number.
	if(fullPath == null) return;
	//imfile 書き出し
	ff.makeFullFile(fullPath);
    }

    /**
     * Replaces the text after the last dot, so "flower.png" with "-x-", 3 and "jpg" gives
     * "flower-x-3.jpg".
     */
    String makeSaveName(String fileName, String addName, int n, String ext){
	int k = fileName.lastIndexOf('.');
	fileName = fileName.substring(0,k);
	fileName = fileName + addName + n + '.' + ext;
	return fileName;
    }
    
    protected String getSuffix(String name){
	String s = "";
	int i = name.lastIndexOf('.');
	if(i>0 && i<name.length()-1)
	    s = name.substring(i+1).toLowerCase();
	return s;
    }
    
    
    String getLoadFileName(String s){
	//ファイル入力ダイアログ表示
	fd = new FileDialog(this,s,FileDialog.LOAD);
	// The load dialog opens in the last load folder, or in the last save folder before any load.
	if(fd != null && !dirLoad.equals(""))
	    fd.setDirectory(dirLoad);
	else 
	    fd.setDirectory(dirSave);
	
	fd.setVisible(true);
	String fullName = fd.getFile();
	if(fullName == null){
	    fd.dispose();
	    return null;
	}
	fileLoadName = fullName;
	pathName = fd.getDirectory();
	String fullPath = pathName + fileLoadName;
	dirLoad = pathName;
	//同一ディレクトリの名称リスト作成
	makeFileList(pathName,fileLoadName);
	// Dialog loads fix the save extension to jpg, while drops take the dropped file's own suffix.
	fileLoadExt = "jpg";      //jpgに固定
	fd.dispose();
	return fullPath;
    }

    String getSaveFileName(String s,String f){
	//ファイル出力ダイアログ表示
	fd = new FileDialog(this,s,FileDialog.SAVE);
	// The save dialog opens in the last save folder, or in the last load folder before any save.
	if(fd != null && dirSave.equals(""))
	    fd.setDirectory(dirLoad);
	else 
	    fd.setDirectory(dirSave);
	fd.setFile(f);
	fd.setVisible(true);
	fileSaveName =fd.getFile();
	if(fileSaveName == null){
	    fd.dispose();
	    return null;
	}else {
	    // A name typed without any dot gets ".jpg", which also makes FullFrame pick the JPEG
	    // writer.
	    if(fileSaveName.lastIndexOf('.')<0){
		fileSaveName += ".jpg";
	    }
	}
	pathName = fd.getDirectory();
	String fullPath = pathName + fileSaveName;
	dirSave = pathName;
	fd.dispose();
	return fullPath;
    }

    /**
     * Lists the folder in the order File.list returns and sets posFile to the loaded file's index;
     * if the name is absent, posFile keeps its old value.
     */
    void makeFileList(String sdir, String sf){
	File fd = new File(sdir);
	fileList = fd.list();
	maxFile = fileList.length;
	for(int i=0; i<maxFile; i++){
	    if(sf.equals(fileList[i])){
		posFile = i;
		break;
	    }
	}
    }
    //順送りの世代
    void fwdStep(){
	int i=posFile;
	// Skips entries whose extension is not an image: with [a.jpg, notes.txt, b.png] and posFile 0,
	// index 1 is skipped and b.png at 2 is loaded. Reaching the end leaves posFile unchanged, with
	// no wrap-around.
	while(++i < maxFile){
	    if(!checkExt(i)) break;
	}
	if(i >= maxFile) return;
	posFile = i;
	fileLoadName = fileList[posFile];
	loadUnit(dirLoad + fileLoadName);
    }
    //逆送りの世代
    void bwdStep(){
	int i=posFile;
	while(--i >=0){
	    if(!checkExt(i)) break;
	}
	if(i < 0) return;
	posFile = i;
	fileLoadName = fileList[posFile];
	loadUnit(dirLoad + fileLoadName);	
    }
    //拡大子のチェック
    //　画像でない場合 true
    boolean checkExt(int i){
	// With no dot k is -1, so the whole name is compared; the match ignores case, so "A.JPG"
	// counts as an image.
	int k = fileList[i].lastIndexOf('.');
	String s = fileList[i].substring(k+1);
	if(s.equalsIgnoreCase("jpeg") ||
	   s.equalsIgnoreCase("jpg") ||
	   s.equalsIgnoreCase("png") ||
	   s.equalsIgnoreCase("gif")) return false;
	return true;
    }

    //----ここは，ファイルをＯＳからドロップするための処理--------------------
    public void dragEnter(DropTargetDragEvent event){
	// Accepting the drag as a copy lets drop receive the file list.
	event.acceptDrag(DnDConstants.ACTION_COPY);
    }
    public void dragExit(DropTargetEvent event){
    }
    public void dragOver(DropTargetDragEvent event){
    }
    public void drop(DropTargetDropEvent event){
	try{
	    Transferable tr = event.getTransferable();
	    if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
		event.acceptDrop(DnDConstants.ACTION_COPY);
		
		List list = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
		// Only the first dropped file is used.
		File f = (File)list.get(0);
		String fname = f.getAbsolutePath();
		//ファイルの表示
		loadUnit(fname);
		set();
		ff.setVisible(true);
		ff.drawFull();
		//ドロップファイルの取り扱い
		int i = fname.lastIndexOf(File.separatorChar);
		if(i > 0){
		    //ファイル名
		    fileLoadName = fname.substring(i+1);
		    //フォルダ名
		    dirLoad = fname.substring(0,i+1);
		    makeFileList(dirLoad,fileLoadName);
		    //拡大子の取り出し
		    fileLoadExt = getSuffix(fileLoadName);
		}
		event.dropComplete(true);		
	    }
	}catch (Exception ex) {
	    event.dropComplete(false);
	}
    }
    public void dropActionChanged(DropTargetDragEvent event){
    }
}
