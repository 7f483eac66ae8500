import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class XBAnimateTimerTask extends TimerTask{
   private XBAnimationCanvas canvas;

  
    int m_gameAction;
    boolean repeatKey = false;

	
    public XBAnimateTimerTask(XBAnimationCanvas theCanvas)
    {
        canvas = theCanvas;
    }
    
    public final void run()
    {
        ((Canvas)canvas).repaint();
      if(repeatKey)
        canvas.keyPressed(m_gameAction);
    }
   
}
