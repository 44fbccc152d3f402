/*
 * Entry point that constructs one MsgSend and calls no methods on it.
 */
package test;

import belrelia.MsgSend;

public class Mail {

    public static void main(String[] args){
        MsgSend test1 = new MsgSend();
    }
    
    
}
