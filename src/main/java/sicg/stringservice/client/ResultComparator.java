/*
 * Replays a tab-separated trace file against a server and logs each request whose reply differs
 * from the recorded one. main accepts three or four arguments (host, port, trace file, optional
 * result file) and runs a TraceRequester. The TraceRequester opens a single SimpleConnection,
 * skips the trace's first line, and reads three fields from each later line: the second is the
 * request id, the sixth is the raw message and the seventh is the expected reply. Each new reply
 * is rewritten as its functional code followed by '@' and each mangled field, so it can be
 * compared as text with the recorded reply. Output goes to the result file or to standard output.
 */
package sicg.stringservice.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import sicg.stringservice.util.CommunicationInfo;
import sicg.stringservice.util.DelimitedFields;

/**
 *<p/>Classe implementant un comparateur de resultat entre deux versions d'un même service(une version d'un service etant generalement une bibliotheque
 * implementant les differents points d'entrée du service)</p>
 */
public class ResultComparator {
	
	private ResultComparator() {
	}
	private static void usage(){
		System.out.println("Usage java "+ResultComparator.class.getName()+" host port trace [result]");
		System.out.println();
		System.out.println("Where :");
		System.out.println("    host   --> is the address of the serveur to run the test");
		System.out.println("    port   --> is the port on which the version to test is listening");
		System.out.println("    trace  --> is the trace file you want to replay");
		System.out.println("    result --> is the result file of the test");
		System.exit(-1);
	}
	/** 
	 *<p/>Main module du comparateur de resultat : rejoue le fichier de traces sur l'hote donne
	 * et ecrit les reponses differentes de celles du fichier.</p>
	 */
	public static void main(String[] args) {
		// usage exits the JVM, so the else branch runs only with a valid argument count.
		if ((args.length!=3)&&(args.length!=4)) usage();
		else{
			String address=args[0];
			String portNum=args[1];
			String tracesFile=args[2];
			String outFile=(args.length==4)?args[3]:null;
			(new TraceRequester(new File(tracesFile), address, portNum, outFile)).run();
		}
	}
	
	static class TraceRequester {
		File file_in;
		String address, portNum, outFile;
		TraceRequester(File file_in, String address, String portNum, String outFile) {
			this.file_in=file_in;
			this.address=address;
			this.portNum=portNum;
			this.outFile=outFile;
		}
	
	public void run() {
		try {
			int port=-1;
			try {
				port=Integer.parseInt(portNum);
			} catch (NumberFormatException e) {
				System.err.println("The server port number is wrong");
				System.exit(-1);
			}
			SimpleConnection ct=new SimpleConnection(InetAddress.getByName(address), port,"Test");
			// In connected mode one socket is reused across the trace lines; after an IOException
			// the next request opens a new one.
			ct.setConnected(true);
			try {
				BufferedReader reader=new BufferedReader(new FileReader(file_in));
				try {
					String line;
					PrintWriter writer=(outFile==null)?new PrintWriter(System.out):
							new PrintWriter(new FileWriter(outFile));
					Date date=new Date();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					writer.println("------------ Comparison log of "+df.format(date)+ " between file " + file_in + " and host " + address + " on port "+ port + " ------------");
					try {
						line=reader.readLine(); // skip first line
						line=reader.readLine();
						String idRequete, request, initialReply, finalReply;
						DelimitedFields reqfields;
						DelimitedFields fields;
						while (line!=null) {
							try {
								fields=new DelimitedFields(line,'\t');
								fields.skipField();
								idRequete=fields.nextField();
								for (int i=0; i < 3; i++) fields.skipField();
								request=fields.nextField();
								initialReply=fields.nextField();
								finalReply=new String();
								try {
									// testMessage sends the traced message unchanged, taking its
									// id and delay from the message's second and third '@' fields.
									StringReply reply=ct.testMessage(request);
									finalReply=Integer.toString(reply.getFunctionalCode());
									while (reply.hasMoreFields())
										finalReply=finalReply+"@"+ CommunicationInfo.mangler.mangle(reply.nextField());
								} catch (Throwable e) {
									// A failure's text stands in as the reply, so it is compared
									// and logged like any other reply.
									finalReply=e.toString();
								}
								if (!initialReply.equals(finalReply)) {
									reqfields=new DelimitedFields(request,'@');
									// Skipping version, id, delay and client id leaves the first
									// body field, the encoded service name, as the logged request.
									for (int i=0; i < 4; i++) reqfields.skipField();
									writer.println("REQUEST : "+reqfields.nextField()+
											'\t' + "ID : "+ idRequete +
											'\t' + "FILE : "+ initialReply +
											'\t' + "-- HOST : "+ finalReply);
								} 
							} catch (Throwable e) {
								e.printStackTrace();
								// A malformed line is logged and skipped, so the replay goes on
								// with the next line.
								writer.println(e + " computing of a trace line");
							}
							line=reader.readLine();
						}
					} finally {
						writer.close();
					}
				} finally {
					reader.close();
				}
			} finally {
				ct.close();
			}
		} catch (Exception e) {
			System.err.println(e+" occurs during initialization");
			System.exit(-1);
		}
	}
	}
}
