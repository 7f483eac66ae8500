/*
 * Timer tick that repaints the canvas and, while repeatKey is set, replays m_keyCode as another
 * key press.
 */
import java.util.TimerTask;

public class XBAnimateTimerTask extends TimerTask{
   private XBAnimationCanvas canvas;

  
    int m_keyCode;
    boolean repeatKey = false;

	
    public XBAnimateTimerTask(XBAnimationCanvas theCanvas)
    {
        canvas = theCanvas;
    }
    
    public final void run()
    {
        canvas.repaint();
      if(repeatKey)
        canvas.keyPressed(m_keyCode);
    }
   
}
