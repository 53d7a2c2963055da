/*
 * Sends the same phrase to the TOUPPER service NB_APPELS times and reports each server-side
 * technical or functional error on standard error. It prints the time and text of only the first
 * successful reply, then the total elapsed time for the whole run. The first exception on any call
 * stops the loop, and the total is then not printed.
 */
package sicg.stringservice.test;

import java.net.InetAddress;

import sicg.stringservice.client.Connection;
import sicg.stringservice.client.ConnectionPool;
import sicg.stringservice.client.StringReply;
import sicg.stringservice.client.StringRequest;

/**
 * Client write in string based protocol (side client)
 */
public class ToUpperASCIIClient {

    private static String SERVER_ADDRESS = "127.0.0.1";
    private static int PORT = 10002;
    private static int TIMEOUT = 5000;
    private static String SERVICE_NAME = "TOUPPER";
    private static  String TO_UPPER_STRING = "Phrase à mettre en majuscules, ainsi que les accents éèêùàöïü et des chiffres 123";
    private static int NB_APPELS = 1000;

    /**
     * Main method
     */
    public static void main(String[] args) {
        try {
            InetAddress addr = InetAddress.getByName(SERVER_ADDRESS);
            // The same Connection is reused for every call in the loop below.
            Connection client = new ConnectionPool(addr,PORT,"",1);

            // seen keeps later successful replies from being printed, and aborted suppresses the
            // final summary after an exception.
            boolean seen = false;
            boolean aborted = false;
            long globalStart = System.currentTimeMillis();

            for (int i = 0; i < NB_APPELS; i++) {
                long start = System.currentTimeMillis();
                // A new request is built for each call, carrying the phrase as its only field.
                StringRequest req = new StringRequest(SERVICE_NAME);
                req.addField(TO_UPPER_STRING);

                try {
                    StringReply reply = client.request(req,TIMEOUT);

                    // A technical error is checked first, then a non-zero functional code, and
                    // only a clean reply has its field read.
                    if (reply.hasError())
                        System.err.println("Erreur technique côté serveur ("+reply.getError()+")");

                    else if (reply.getFunctionalCode() != 0)
                        System.err.println("Erreur fonctionnelle côté serveur (n°"+reply.getFunctionalCode()+")");

                    else if (!seen) {
                        String reponse = reply.nextField();
                        System.out.println("en "+(System.currentTimeMillis()-start)+" ms : "+reponse);
                        seen = true;
                    }

                } catch (Throwable e) {
                    // Any Throwable, including a timeout, ends the whole run rather than just this
                    // call.
                    System.out.println("Exception en "+(System.currentTimeMillis()-start)+" ms");
                    e.printStackTrace();
                    aborted = true;
                    break;
                }
            }

            // The total covers every call, including time spent printing.
            if (!aborted) System.out.println(NB_APPELS+" appels effectués en "+(System.currentTimeMillis()-globalStart)+" ms : ");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
