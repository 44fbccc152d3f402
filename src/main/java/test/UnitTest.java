/*
 * Prints the running Java version, then makes two calls in turn on one MsgSend instance,
 * mainExtSSL and then mainExt, each with fixed hosts, addresses and subjects.
 */
package test;

import belrelia.MsgSend;

public class UnitTest {
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        MsgSend test1 = new MsgSend();
        
        System.out.println( System.getProperty("java.version"));
         // Unlike the mainExt call below, this call fills the eleventh and twelfth arguments
         // instead of passing null.
         test1.mainExtSSL("smtp.gmail.com", "sender@company.example", "tester mail SSL ", "messaggio 1","\n",null, "recipient@mail.example", "recipient@mail.example", "", "", "recipient@mail.example", "PASSWORD_PLACEHOLDER", null, null, null);
        test1.mainExt("mail.relay.example", "sender@company.example", "tester mail 2 ", "messaggio 2","\n",null, "sender@company.example", "sender@company.example", "", "", null, null, null, null, null);
    }
    
    

    
}
