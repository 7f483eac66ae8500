/*
 * A MIDlet that shows a title form, switches to the game canvas on Start, and keeps three integer
 * scores (present, last and best) in a record store. On Start it tries to open the store without
 * creating it, and if that fails it creates the store and seeds it with three records of value 1.
 * After a game, RRScore holds the turn count and RMSScore reads the stored scores, computes new
 * ones, writes them back and shows them in an alert. The store is opened and closed around each
 * use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class XBoard extends MIDlet implements CommandListener {
    private Display display;
    private Form fmMain;
    private Command cmExit;
    private Command cmStart;
    private Command cmBack;
    private XBAnimationCanvas canvas;
  /**
   * Handle to the score store; only usable between an open call and closeRecStore.
   */
  private RecordStore XB_rs = null;
 static final String REC_STORE = "XBoardScores";
  /**
   * Values read back from records 1 to 3 in record order: present, last, best.
   */
  private int[] scoreArray;
      /**
       * Scores to write, in the same order as scoreArray; slot 2 is also the best score shown by
       * displayScore.
       */
      private int[] TheScore;
      private int bestScore;
      private int lastScore;
      private int presentScore;
      private int Turns;
      private Alert alAlert;
      /**
       * Starts true and is cleared when opening without create fails, which marks the store as
       * absent.
       */
      private boolean storeExists= true;
      /**
       * Counts Start presses; the first replaces the form content, and later ones restart the
       * canvas.
       */
      int gameCounter =0;
        Image im = null;
     
      
    
    public XBoard() {
        display = Display.getDisplay(this);
        canvas = new XBAnimationCanvas(this);
       
        fmMain = new Form("XBoard");
        cmStart = new Command("Start",Command.SCREEN, 1);
        cmExit=new Command("Exit",Command.EXIT,1);
  
        	try{
            	im =
                Image.createImage("/smallLogo2.png");
            	fmMain.append(new ImageItem(null,im,ImageItem.LAYOUT_CENTER,null));
            }
        	catch(Exception e){
        		System.out.println("error with image load: " +e);
            }
       
   fmMain.append("\nXBoard."+"\n"+"Copyright Acme Games 2003."+"\n"+"**Instructions**"+"\n"+"2-Forward"+"\n"+"4-Left"+"\n"+"6-Right"+"\n"+"8-Stop");
       
       
        fmMain.addCommand(cmStart);
    fmMain.addCommand(cmExit);
        fmMain.setCommandListener(this);
          
        scoreArray = new int[3];
        TheScore=new int[3];
         
        }
    
 
    public void startApp() {
      
        
        display.setCurrent(fmMain);
    }
    
    public void CloseApp() {
        display.setCurrent(fmMain);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
       
    }
    
    public void commandAction(Command c, Displayable d) {
        if(c == cmExit) {
            destroyApp(false);
            notifyDestroyed();
        }
      
     
    else if(c == cmStart) {
      
      
    
        display.setCurrent(canvas);
       canvas.repaint();
        //score stuff
        openRecStore();
        // Store absent: seed three records of 1 so that later readStream and setRecord calls find
        // ids 1 to 3.
        if(!storeExists){
            for(int i=0;i< TheScore.length; i++){
                TheScore[i]=1;
                
                }
                openRecStoreCreate();
                writeFirstData(TheScore);
                closeRecStore();
               
            }
            else
            closeRecStore();
        
        if(gameCounter==0){
        fmMain.deleteAll();
        fmMain.append("www.games.example presents XBoard. Copyright Acme Games 2003");
        im =null;
        
        }
        gameCounter++;
       
    // From the second Start on, the canvas state is reset and showNotify is called directly.
    if(gameCounter > 1){
      canvas.reStartSA();
      canvas.showNotify();
	 
    }
}
    }
 public void displayScore(){
      // lastScore was read from the records before this game's update, so it shows the previous
      // game's turns.
      alAlert =new Alert("Score",("\nScore:\n")+Turns+"\nLast Score:\n"+lastScore+"\nBest Score\n"+TheScore[2],null,null);
      alAlert.setTimeout(Alert.FOREVER);
            // The alert stays until dismissed, and the display then returns to the main form.
            display.setCurrent(alAlert,fmMain);
            
        }
  
public void openRecStoreCreate() {
        try {
            
            XB_rs = RecordStore.openRecordStore(REC_STORE, true );
           storeExists =true;
        } catch (Exception e) {
           storeExists=false;
            System.out.println(" there is an error in openRecStoreCreate:  "+e);
        }
    }
    public void writeFirstData(int[] scores) {
       try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream( baos );
            // Each score goes in its own four-byte record; in a new store addRecord assigns ids 1,
            // 2 and 3 in this order.
            for (int index = 1, i = 0; i < scores.length; index++, i++) {
                daos.writeInt(scores[i]);
                daos.flush();
                byte buf[] = baos.toByteArray();
                XB_rs.addRecord(buf,0,buf.length);
                // Empty the byte buffer so the next record holds only its own value.
                baos.reset();
            }
           baos.close();
            daos.close();
        }
        catch (Exception e) {
            System.out.println(" there is an error in write streams1:  "+e);
        }
    }
    public void RRScore(int tScore){
        Turns=tScore;
       
       }
    /**
     * Order matters: the old scores must be read before calculateScore replaces them, and the
     * store must still be open when calculateScore writes.
     */
    public void RMSScore(){
            openRecStore();
            readStream();
            calculateScore();
           
            writeScores();
           closeRecStore();   
            displayScore();

        }
    public void openRecStore() {
        try {
            
            XB_rs = RecordStore.openRecordStore(REC_STORE, false );
           
        } catch (Exception e) {
           storeExists=false;
        }
    }
    public void closeRecStore() {
        try {
            XB_rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(" there is an error closing  the RMS:  "+e);
        }
    }
   
    public void writeScores(){
          
            // Changes only the in-memory array; the records were already written inside
            // calculateScore.
            TheScore[0]=Turns;
            
        }
    public void writeStream(int[] scores) {
        try {
        
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream( baos );
            
            for (int index = 1, i = 0; i < scores.length; index++, i++) {
                
                daos.writeInt(scores[i]);
               
                daos.flush();
                byte buf[] = baos.toByteArray();
                // Record id index runs from 1 to scores.length and overwrites the records made by
                // writeFirstData.
                XB_rs.setRecord(index, buf,0,buf.length);
                
                baos.reset();
            }
            
            baos.close();
            daos.close();
            
        } catch (Exception e) {
            System.out.println(" there is an error in write streams:  "+e);
        }
    }
    public void readStream() {
        try{
            byte buffer[] = new byte [50];
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dais = new DataInputStream( bais );
            
            // Reads every record into the next slot; record ids start at 1 while array slots start
            // at 0.
            for (int index = 1, i = 0; index <= XB_rs.getNumRecords() ; index++, i++) {
                
                XB_rs.getRecord(index,buffer,0);
                
               scoreArray[i] = dais.readInt();
                
                // Rewind to the start of the buffer so that each readInt takes the first four
                // bytes of the record just copied in.
                bais.reset();
            }
            
               presentScore=scoreArray[0];
               lastScore=scoreArray[1];
               bestScore=scoreArray[2];
            
            bais.close();
            dais.close();
            
        }
         catch(Exception e){
              System.out.println(" there is an error in read streams1:  "+e);}
          
    }
    /**
     * Builds the new scores from Turns and the stored best, then persists them.
     */
    public void calculateScore(){
            presentScore=Turns;
            
            TheScore[0]=Turns; //present Turns
            TheScore[1]=Turns; //last score
            // Example: with a stored best of 5, Turns 7 gives {7,7,7} and Turns 3 gives {3,3,5}.
            if(Turns>bestScore){
                TheScore[2]=Turns; //bestScore
                }else
                TheScore[2]=bestScore;
            
            // Writes at once, while RMSScore still holds the store open.
            writeStream(TheScore);
        }
 }
