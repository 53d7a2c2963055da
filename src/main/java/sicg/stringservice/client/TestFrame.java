/*
 * A test window for a string-service server: the top row holds the server address and port, and
 * two tabs use them. The first tab sends the typed request through a SimpleConnection on a
 * background thread, once or in a loop, and keeps a history of sent texts. The second tab replays
 * a trace file through a TraceRequester subclass that writes each result line into a text area.
 * Two fields link the event thread and the worker threads: isLooping and requester. While either
 * is set, pressing the same button again asks the running work to stop instead of starting new
 * work.
 */
package sicg.stringservice.client;

import com.symantec.itools.awt.GridBagConstraintsD;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

class TestFrame extends Frame
{	public TestFrame()
	{
		// The 555x385 size is the size before the window border is added; addNotify later grows
		// the frame by its insets.
		setLayout(new BorderLayout(0,0));
		setBackground(Color.lightGray);
		setSize(555,385);
		// This goes through the overridden setVisible, which only moves the window when it is
		// shown, so here it just keeps the frame hidden.
		setVisible(false);
		topPanel.setLayout(new GridBagLayout());
		add("North", topPanel);
		topPanel.setBounds(0,0,555,28);
		addressLabel.setText("Adresse IP");
		topPanel.add(addressLabel, new GridBagConstraintsD(0, 0, 1, 1, 0.0, 0.0, GridBagConstraintsD.WEST, GridBagConstraintsD.NONE, new java.awt.Insets(5, 5, 0, 10), 0, 0));
		addressLabel.setBounds(5,5,74,23);
		addressField.setText("127.0.0.1");
		topPanel.add(addressField, new GridBagConstraintsD(1, 0, 1, 1, 1.0, 0.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(5, 0, 0, 0), 40, 0));
		addressField.setBounds(89,5,298,23);
		portLabel.setText("Port :");
		topPanel.add(portLabel, new GridBagConstraintsD(2, 0, 1, 1, 0.0, 0.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.NONE, new java.awt.Insets(5, 10, 0, 10), 0, 0));
		portLabel.setBounds(397,5,42,23);
		topPanel.add(portField, new GridBagConstraintsD(3, 0, 1, 1, 0.2, 0.0, GridBagConstraintsD.EAST, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(5, 0, 0, 5), 40, 0));
		portField.setBounds(449,5,100,23);
		add("Center", tabbedPane);
		tabbedPane.setBounds(0,28,555,357);
		unitTestPanel.setLayout(new BorderLayout(0,0));
		tabbedPane.add(unitTestPanel);
		unitTestPanel.setBounds(2,27,550,327);
		unitTestPanel.setVisible(false);
		historyPanel.setLayout(new BorderLayout(0,0));
		unitTestPanel.add("Center", historyPanel);
		historyPanel.setBounds(0,0,550,115);
		historyLabel.setText("Historique");
		historyLabel.setAlignment(java.awt.Label.CENTER);
		historyPanel.add("North", historyLabel);
		historyLabel.setBounds(0,0,550,23);
		historyPanel.add("Center", historiqueList);
		historiqueList.setFont(new Font("Dialog", Font.PLAIN, 10));
		historiqueList.setBounds(0,23,550,92);
		requestPanel.setLayout(new GridBagLayout());
		unitTestPanel.add("South", requestPanel);
		requestPanel.setBounds(0,115,550,212);
		requestInputPanel.setLayout(new GridLayout(5,1,0,5));
		requestPanel.add(requestInputPanel, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.BOTH, new java.awt.Insets(10, 5, 5, 5), 225, 32));
		requestInputPanel.setBounds(5,10,540,197);
		requestLabel.setText("Requête (telle qu'elle apparaît dans les fichiers de traces)");
		requestLabel.setAlignment(java.awt.Label.CENTER);
		requestInputPanel.add(requestLabel);
		requestLabel.setBounds(0,0,540,35);
		requestInputPanel.add(requestField);
		requestField.setFont(new Font("Dialog", Font.PLAIN, 10));
		requestField.setBounds(0,40,540,35);
		buttonPanel.setLayout(new GridBagLayout());
		requestInputPanel.add(buttonPanel);
		buttonPanel.setBounds(0,80,540,35);
		sendButton.setLabel("Envoyer la requête");
		buttonPanel.add(sendButton, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 345, 6));
		sendButton.setBounds(0,3,450,29);
		loopCheckBox.setText("en boucle");
		loopCheckBox.setActionCommand("en boucle");
		buttonPanel.add(loopCheckBox, new GridBagConstraintsD(1, 0, 0, 1, 0.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.NONE, new java.awt.Insets(0, 10, 0, 0), 0, 6));
		loopCheckBox.setBounds(460,3,80,29);
		replyLabel.setText("Réponse");
		replyLabel.setAlignment(java.awt.Label.CENTER);
		requestInputPanel.add(replyLabel);
		replyLabel.setBounds(0,120,540,35);
		replyField.setEditable(false);
		requestInputPanel.add(replyField);
		replyField.setFont(new Font("Dialog", Font.PLAIN, 10));
		replyField.setBounds(0,160,540,35);
		replayPanel.setLayout(new GridBagLayout());
		tabbedPane.add(replayPanel);
		replayPanel.setBounds(2,27,550,327);
		replayPanel.setVisible(false);
		replayControlPanel.setLayout(new GridBagLayout());
		replayPanel.add(replayControlPanel, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 0.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(5, 5, 0, 5), 0, 0));
		replayControlPanel.setBounds(5,5,540,55);
		tracesPanel.setLayout(new GridBagLayout());
		replayControlPanel.add(tracesPanel, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(0, 0, 5, 0), -15, 0));
		tracesPanel.setBounds(0,0,540,25);
		tracesLabel.setText("Fichier de traces à rejouer :");
		tracesPanel.add(tracesLabel, new GridBagConstraintsD(0, 0, 1, 1, 0.0, 1.0, GridBagConstraintsD.WEST, GridBagConstraintsD.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 10));
		tracesLabel.setBounds(0,0,155,25);
		tracesPanel.add(tracesFile, new GridBagConstraintsD(1, 0, 1, 1, 1.0, 1.0, GridBagConstraintsD.WEST, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(0, 10, 0, 0), 50, 6));
		tracesFile.setBounds(165,0,375,25);
		replayButton.setText("Rejouer");
		replayButton.setActionCommand("Rejouer");
		replayControlPanel.add(replayButton, new GridBagConstraintsD(0, 1, 1, 1, 1.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 471, 0));
		replayButton.setBounds(0,30,540,25);
		execScrollPane.setOpaque(true);
		replayPanel.add(execScrollPane, new GridBagConstraintsD(0, 1, 1, 1, 1.0, 1.0, GridBagConstraintsD.CENTER, GridBagConstraintsD.BOTH, new java.awt.Insets(5, 5, 5, 5), 536, 213));
		execScrollPane.setBounds(5,65,540,257);
		execField.setEditable(false);
		execScrollPane.getViewport().add(execField);
		execField.setBounds(0,0,537,254);
		tabbedPane.setSelectedIndex(0);
		tabbedPane.setSelectedComponent(unitTestPanel);
		// Tab indexes follow the order the panels were added: unitTestPanel is tab 0 and
		// replayPanel is tab 1.
		tabbedPane.setTitleAt(0, "Test unitaire");
		tabbedPane.setTitleAt(1, "Rejouer traces");
		setTitle("Client de test ServiceRunner (Protocole StringService)");

	
		// One SymAction instance serves all three action sources; the window listener ends the
		// process when the frame is closed.
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		sendButton.addActionListener(lSymAction);
		historiqueList.addActionListener(lSymAction);
		replayButton.addActionListener(lSymAction);
	}

	public TestFrame(String sTitle)
	{
		this();
		setTitle(sTitle);
	}

	/**
	 * Each time the frame is shown it is moved back to (50, 50), even if the user moved it
	 * earlier.
	 */
	public void setVisible(boolean b)
	{
		if(b)
			setLocation(50, 50);
		super.setVisible(b);        
	}

	static public void main(String args[])
	{
		(new TestFrame()).setVisible(true);
	}

	/**
	 * The size is read before super.addNotify because insets are only known once the native peer
	 * exists. For example, insets of 4 left, 4 right, 23 top and 4 bottom turn 555x385 into
	 * 563x412. Each top-level component is shifted right and down by the left and top insets.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		// The flag makes the resize and shift happen only once, even if addNotify runs again on
		// the same frame.
		if(fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		Component components[] = getComponents();
		for(int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	java.awt.Panel topPanel = new java.awt.Panel();
	java.awt.Label addressLabel = new java.awt.Label();
	java.awt.TextField addressField = new java.awt.TextField();
	java.awt.Label portLabel = new java.awt.Label();
	java.awt.TextField portField = new java.awt.TextField();
	javax.swing.JTabbedPane tabbedPane = new javax.swing.JTabbedPane();
	javax.swing.JPanel unitTestPanel = new javax.swing.JPanel();
	java.awt.Panel historyPanel = new java.awt.Panel();
	java.awt.Label historyLabel = new java.awt.Label();
	java.awt.List historiqueList = new java.awt.List(4);
	java.awt.Panel requestPanel = new java.awt.Panel();
	java.awt.Panel requestInputPanel = new java.awt.Panel();
	java.awt.Label requestLabel = new java.awt.Label();
	java.awt.TextField requestField = new java.awt.TextField();
	javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
	java.awt.Button sendButton = new java.awt.Button();
	javax.swing.JCheckBox loopCheckBox = new javax.swing.JCheckBox();
	java.awt.Label replyLabel = new java.awt.Label();
	java.awt.TextField replyField = new java.awt.TextField();
	javax.swing.JPanel replayPanel = new javax.swing.JPanel();
	javax.swing.JPanel replayControlPanel = new javax.swing.JPanel();
	javax.swing.JPanel tracesPanel = new javax.swing.JPanel();
	javax.swing.JLabel tracesLabel = new javax.swing.JLabel();
	javax.swing.JTextField tracesFile = new javax.swing.JTextField();
	javax.swing.JButton replayButton = new javax.swing.JButton();
	javax.swing.JScrollPane execScrollPane = new javax.swing.JScrollPane();
	javax.swing.JTextArea execField = new javax.swing.JTextArea();

	/**
	 * Static, so it holds the frame explicitly; it reacts only to events whose source is that
	 * frame.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter
	{
		SymWindow(TestFrame adaptee)
		{
			this.adaptee = adaptee;
		}
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if(object == adaptee)
			{
				adaptee.setVisible(false);
				System.exit (0);
			}
		}

		TestFrame adaptee;
	}

	/**
	 * Dispatches by comparing the event source with each known component; events from any other
	 * source are ignored.
	 */
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if(object == sendButton)
				sendButton_ActionPerformed(event);
			else if(object == historiqueList)
				historiqueList_ActionPerformed(event);
			else if(object == replayButton)
				replayButton_actionPerformed(event);
		}
	}

	/**
	 * Acts as a toggle. When no loop is running, it records the request and starts a LoopRequester
	 * thread. When a loop is running, it only clears isLooping, and the loop thread sees this
	 * before its next request.
	 */
	void sendButton_ActionPerformed(java.awt.event.ActionEvent event)
	{ if (!isLooping)
	  {String mess= requestField.getText();
           // Removes an earlier copy of the same text so each request appears once, newest first.
           // For example, with history [a, b], sending b removes index 1 and inserts at 0, giving
           // [b, a].
           for (int i= 0; i<historiqueList.getItemCount(); i++)
           {String current= historiqueList.getItem (i);
            if (current.equals(mess))
            {historiqueList.remove(i);
             break;
            }
           }
           historiqueList.add(mess, 0);
           new Thread(new LoopRequester()).start();
	  }
          else isLooping= false;
	}

	/**
	 * Volatile because the event thread writes it and the LoopRequester thread reads it on every
	 * pass.
	 */
	volatile boolean isLooping= false;
	class LoopRequester
	implements Runnable 
        {private long lastRefresh= 0;

         /**
          * Replaces the reply label text and shows the throwable's text in red; a later successful
          * refresh sets the colour back to black.
          */
         private void reportError(Throwable e)
         {replyLabel.setText ("Erreur");
          replyField.setText(e.toString());
          replyField.setForeground(Color.red);
         }

         /**
          * Reads requestField on every call, so editing the field during a loop changes the
          * requests that follow.
          */
         void sendRequest (SimpleConnection ct)
         {long startTime= System.currentTimeMillis();
          try 
          {StringReply reply= ct.testMessage (requestField.getText());
           // The display is refreshed at most once per second, and the replies in between are
           // dropped. lastRefresh starts at 0, so the first reply is always shown. With replies
           // every 200 ms, roughly one in five is displayed.
           if (System.currentTimeMillis()-lastRefresh>1000)
           {replyField.setText (reply.toString());
            replyLabel.setText ("Réponse obtenue en "+
                        (System.currentTimeMillis()-startTime)+" ms");
            replyField.setForeground(Color.black);
            lastRefresh = System.currentTimeMillis();
           }
          }
          catch (IOException e)
          {reportError (e);
          }
         }

         /**
          * An invalid port number or an unknown host makes the constructor arguments fail before
          * any connection exists; the outer catch reports that in the reply field.
          */
         public void run()
         {try 
          {replyField.setText ("");
           SimpleConnection ct= new SimpleConnection(InetAddress.getByName (addressField.getText ()),
		    			                Integer.parseInt (portField.getText ()),
					                    "Test");
           try   
           {if (loopCheckBox.isSelected())
	    {String oldName= sendButton.getLabel();
             // While looping, the send button shows a stop label; the finally block restores the
             // old label and clears isLooping even if the loop ends with an exception.
             sendButton.setLabel("Arrêter");
             try
             {isLooping= true;
              // An IOException from one request is reported inside sendRequest and the loop keeps
              // going; only the send button clearing isLooping ends it.
              while (isLooping)
              {sendRequest (ct);
              }
             }
             finally
             {sendButton.setLabel (oldName);
              isLooping= false;
             }
	    }
            else sendRequest(ct);    
          }
          finally
          {ct.close();
	  }
	 } // try
	 catch (Exception e)
	 {reportError (e);
         }
	}
	}

	void historiqueList_ActionPerformed(java.awt.event.ActionEvent event)
	{
		historiqueList_ActionPerformed_Interaction1(event);
	}

	/**
	 * A List action event, such as a double-click, copies the selected history entry into the
	 * request field; any failure is ignored.
	 */
	void historiqueList_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try 
		{requestField.setText (historiqueList.getSelectedItem());
		}
		catch (Exception e)
		{// Rien à faire
		}
	}

	/**
	 * Non-null only while a replay thread runs; MyTraceRequester.run resets it to null when it
	 * finishes.
	 */
	TraceRequester requester= null;
	
	void replayButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		replayButton_actionPerformed_Interaction1(event);
	}

	/**
	 * When a replay is running, pressing the button calls stop(), which sets a flag the replay
	 * checks after each processed line. Otherwise the port, host and file are checked in that
	 * order, and the first failure writes a message and returns.
	 */
	void replayButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		if (requester!=null)
		{requester.stop();
		}
		else
		{int port;
		 InetAddress	address;
		 try
		 {port= Integer.parseInt (portField.getText());
		  address= null;
		 }
		 catch (NumberFormatException e1)
		 {execField.setText ("Le numéro de port serveur est incorrect");
		  return;
		 }
		 try
		 {address= InetAddress.getByName (addressField.getText());
		 }
		 catch (UnknownHostException e2)
		 {execField.setText ("Le serveur est inconnu");
		  return;
		 }
		 try
		 {BufferedReader reader= new SafeBufferedReader(new FileReader(tracesFile.getText()));
		  try
		  {reader.readLine();	// pour lire, l'entête des traces
		   // The requester is stored before its thread starts, so a quick second press already
		   // sees it and stops it.
		   requester= new MyTraceRequester (reader, address, port);
		   new Thread(requester).start();
		  }
		  catch (IOException e3)
		  {execField.setText("Erreur de lecture du fichier "+e3.toString());
		  } // try
		 }	
		 catch (FileNotFoundException e4)
		 {execField.setText("Fichier inconnu");
		 }
		}
	} // Interaction

	/**
	 * Closes the underlying file when the reader is finalized and ignores any error while doing
	 * so.
	 */
	static class SafeBufferedReader
	extends BufferedReader
	{
		SafeBufferedReader (FileReader reader)
		{
			super (reader);
		}
		
		protected void finalize()
		{
			try
			{super.close();
			 super.finalize();
			}
			catch (Throwable e)
			{// Rien à faire
			}
		}
	}
	
	/**
	 * Sends the replay reports to the window instead of the console. Each processed line is
	 * written as thread id, elapsed time, request and reply, separated by tabs.
	 */
	class MyTraceRequester
	extends TraceRequester
	{	
		/**
		 * The platform line separator is appended after each reported line, so every result gets
		 * its own line in the text area.
		 */
		String ls= System.getProperty("line.separator");

		MyTraceRequester (BufferedReader reader, InetAddress address, int port) throws IOException
		{
		  super (reader, address, port);
		}

		/**
		 * Swaps the button label and clears the output before the replay. The finally block
		 * restores the label and clears requester, so the next press starts a new replay.
		 */
		public void run()
		{	String oldLabel= replayButton.getText();
			replayButton.setText("Arrêter");
			execField.setText("");
			try
			{
				super.run();
			}
			finally
			{replayButton.setText(oldLabel);
			 requester= null;
			}
		}
			
		protected void reportProcessed (String mess)
		{
			execField.append(mess+ls);
		}
		
		/**
		 * A fatal error replaces everything shown so far with a single message.
		 */
		protected void reportFatalError (Throwable e)
		{
			execField.setText("Erreur fatale "+e.toString());
		}

		/**
		 * Per-line errors, such as trace lines with too few fields, are not shown in this window.
		 */
		protected void reportError (Throwable e)
		{// Rien à faire
		}
		
	} // Class MyTraceRequester

}
