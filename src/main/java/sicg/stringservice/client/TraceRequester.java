package sicg.stringservice.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import sicg.stringservice.util.DelimitedFields;

/**
 *	Ce client rejoue les requêtes d'un fichier de traces.
 */
public class TraceRequester 
implements Runnable
{	
	/**	Fichier à rejouer.
	 */
	private BufferedReader	reader;
	
	/**	Drapeau indiquant que l'exécution doit s'interrompre.
	 */
	private volatile boolean	stopped;
	
	private InetAddress	address;
	private int				port;
	
	/**	Nombre de requesters qui partagent chaque fichier : le dernier finalisé le ferme.
	 */
	private static final Map<BufferedReader, Integer> users= new IdentityHashMap<>();
	
	/**
	 *	Constructeur complet.
	 *	@param	reader	fichier à rejouer.
	 */
	public TraceRequester(BufferedReader reader, InetAddress address, int port)
	{
		super();
		
		this.reader	= reader;
		this.stopped= false;
		this.address= address;
		this.port	= port;
		synchronized (users)
		{users.merge(reader, 1, Integer::sum);
		}
	}

	
	/**
	 * Libère les ressources occupées.
	 */
	public void finalize()
	{
		// Le fichier reste ouvert tant que d'autres threads le lisent.
		synchronized (users)
		{if (reader!=null && users.merge(reader, -1, Integer::sum)>0) reader= null;
		 else users.remove(reader);
		}
		if (reader!=null)
		{
			try	 
			{
				reader.close();
			}
			catch  (IOException e)
			{// Rien à faire
			}
			finally
			{
				reader= null;
			}
		}
	}
	
	/**
	 * Demande d'interrompre l'exécution. 
	 */
	public void stop()
	{
	  	stopped= true;
	}

	public void run()
	{
	  try
	  {SimpleConnection ct= new SimpleConnection(address, port, "Test");
	   
           ct.setConnected(true);
	   try
	   {String line= readLine();
	    while (line!=null)
	    {// Extrait les champs d'intérêt du fichier de traces
             // A trace line is tab separated: client number, thread number, three skipped fields,
             // then the request, so at least six fields are read.
             DelimitedFields fields= new DelimitedFields(line, '\t');
	     // A short line is reported and skipped, so the replay goes on with the next line.
	     if (fields.countFields()<6) 
	     {// Enregistre l'erreur
	      reportError (new NoSuchElementException());
	      line= readLine();
	      continue;
	     }
	     fields.skipField();	// numero de client
	     String id= fields.nextField();		// numero de thread
	     int	i=0;
	     while (i++<3) fields.skipField();
	     String request= fields.nextField();
	     	     
	     // Ajoute la ligne 
	     String reply;
	     long startTime= System.currentTimeMillis();
             // Any failure of a single request becomes the reply text, so one bad request does not
             // stop the replay.
             try
             {
		 reply= ct.testMessage(request).toString();
	     }
	     catch (Throwable e) { reply= e.toString(); }
             long time= System.currentTimeMillis()-startTime;
             // Output line: thread number, elapsed ms, request and reply, separated by tabs.
             StringBuffer buf= new StringBuffer();
	     buf.append (id);
	     buf.append ('\t');
	     buf.append (time);
	     buf.append ('\t');
	     buf.append (request);
	     buf.append ('\t');
	     buf.append (reply);
	     reportProcessed (buf.toString());
              
             // The stop flag is checked only after a line has been processed, so one request in
             // progress always finishes.
             if (stopped) break;
	     // Relit la ligne suivante
	     line= readLine();
	    }
	   }
	   finally
	   {ct.close();
	   }
	  } // try
	  catch (Exception e)
	  {reportFatalError (e);
	  }	
	  
	  }
	
	  /**	Lit une ligne dans le fichier de traces.
	   */
	  protected String readLine() throws IOException
	  {synchronized (reader)
	   {return reader.readLine();
	   }	  
	  }

	  /** Enregistre une erreur lors du traitement d'une ligne. 
	   */
	  protected void reportError (Throwable e)
	  {synchronized (System.err)
	   {e.printStackTrace();
	   }
	  }

	  /** Enregistre une erreur fatale de traitement. 
	   */
	  protected synchronized void reportFatalError (Throwable e)
	  {synchronized (System.err)
	   {e.printStackTrace();
	   }
	  }
	  
	  /** Enregistre une réponse reçue. 
	   */
	  protected synchronized void reportProcessed(String mess)
	  {synchronized (System.out)
	   {System.out.println(mess);
	   }
	  }

	  /**
	   *	Lancement autonome du client.
	   */
	  public static void main(String args[])
	  {try
	   {InetAddress	address= InetAddress.getLocalHost();
	    // Port -1 and a null file name mark required options that were not given.
	    int		port= -1;
	    String	fileName= null;
	    int		nbThreads= 1;
	    for (int i= 0; i<args.length; i++)
	    { if (args[i].equals("-port"))
	      {port= Integer.parseInt(args[++i]);
	      }
	      else if (args[i].equals("-file"))
	        {fileName= args[++i];
	        }
	        else if (args[i].equals("-threads"))
	          {nbThreads= Integer.parseInt(args[++i]);
		  }
                  else if (args[i].equals("-hostAddress"))
                  {address= InetAddress.getByName(args[++i]);
                  }
                  else TraceRequester.usage();
	    }
	    if ((port<0) || (fileName==null))
	    {TraceRequester.usage();
	    }
	    BufferedReader reader= new BufferedReader(new FileReader(fileName));
	    // All threads share the same reader, so every trace line is replayed by exactly one
	    // thread.
	    while (nbThreads-->0)
	    {new Thread(new TraceRequester(reader, address, port)).start();
	    }
	   }
	   catch (Throwable e) {e.printStackTrace();}
	  }
	  
	  private static void usage()
	  {System.out.println("usage java sicg.stringservice.TraceRequester -file file -port port [-hostAddress address] [-threads nbThreads]");
	   // Exits with status -1 after printing usage.
	   System.exit(-1);
          }
	  
}
