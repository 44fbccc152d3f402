/*
 * Sends one email over SMTP or SMTPS, with its settings taken either from command-line flags or
 * from a direct call to mainExt or mainExtSSL. main parses flag/value pairs and checks that host,
 * recipient, subject and message are present. It then calls mainExtSSL when -ssl is given,
 * otherwise mainExt. Both split an optional ":port" off the host, write JavaMail settings into the
 * JVM-wide system properties, open a Session and hand every value to mailer. mailer builds a
 * multipart message from a text or HTML body, inline images, file attachments and
 * delivery-notification options, then connects and sends it. The result string is empty on success
 * and holds the exception text on failure.
 */
package belrelia;

import com.sun.mail.smtp.SMTPMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

//----------------------------------------------------------------------------
public class MsgSend {

	/**
	 * Credentials returned by the Authenticator built in mainExtSSL; they are assigned before that
	 * Session is created.
	 */
	String smtps_user     = "";
	String smtps_password = "";	
	/**
	 * Set to this in mainExtSSL so the anonymous Authenticator reads the credentials of the
	 * instance that created the Session.
	 */
	MsgSend me;
	/**
	 * Static flags set only by main. The ssl flag chooses the send path; the debug flag is read
	 * only in mainExt, while mainExtSSL turns mail.debug on in every case.
	 */
	static boolean debug = false;
	static boolean ssl   = false;
	// immagini inline: percorso file -> content id
	private Hashtable<String, UUID> inlineImages = new Hashtable<String, UUID>();

	//----------------------------------------------------
	// Method: "Main"
	//----------------------------------------------------
	public static void main( String argv[] ) {
		String mailhost     = null;
		String to           = null;
		String subject      = null;
		String message      = null;
		String nomeFile     = null;
		String from         = null;
		String rispA        = null;
		String cc           = null;			
		String bcc          = null;			
		String charACapo    = null;			
		String user         = null;
		String password     = null;
		String notOpt1      = null;
		String notOpt2      = null;
		String retOpt       = null;
		
		
		// ----
		int optind = 0;
		// Each flag that carries a value reads it as argv[++optind], so the value must be the next
		// argument, and the loop's own increment then moves past it.
		for (  ; optind < argv.length; optind++) {
			if (argv[optind].equals("-srv")) {
				mailhost = argv[++optind];
			} else if (argv[optind].equals("-to")) {
				to = argv[++optind];
			} else if (argv[optind].equals("-ogg")) {
				subject = argv[++optind];
			} else if (argv[optind].equals("-msg")) {
				message = argv[++optind];
			} else if (argv[optind].equals("-cr")) {
				charACapo = argv[++optind];
			} else if (argv[optind].equals("-fil")) {
				nomeFile = argv[++optind];
			} else if (argv[optind].equals("-mit")) {
				from = argv[++optind];
			} else if (argv[optind].equals("-rpy")) {
				rispA = argv[++optind];
			} else if (argv[optind].equals("-cc")) {
				cc = argv[++optind];
			} else if (argv[optind].equals("-bcc")) {
				bcc = argv[++optind];
			} else if (argv[optind].equals("-user")) {
				user = argv[++optind];
			} else if (argv[optind].equals("-pwd")) {
				password = argv[++optind];
			} else if (argv[optind].equals("-notOpt1")) {
				notOpt1 = argv[++optind];
			} else if (argv[optind].equals("-notOpt2")) {
				notOpt2 = argv[++optind];
			} else if (argv[optind].equals("-retOpt")) {
				retOpt = argv[++optind];
			} else if (argv[optind].equals("-debug")) {
				debug = true;
			} else if (argv[optind].equals("-ssl")) {
				ssl = true;
			} else if (argv[optind].equals("--")) {
				// "--" stops option parsing; arguments after it are not read.
				optind++;
				break;
			} else {
				// Any unrecognized argument prints the usage text and ends the JVM with status 1.
				System.out.println("Utilizzo: MsgSend [-srv server SMTP] [-to destinatario] [-ogg oggetto] [-msg messaggio]");
	            System.out.println("                  [-fil nomefile(|)] [-mit mittente] [-rpy rispondere a] [-cc cc] [-bcc bcc]");
	            System.out.println("                  [-cr \n] [-user utente smtp] [-pwd password smtp]");
	            System.out.println("                  [-notOpt1 opz.notifica] [-notOpt2 opz.notifica] [-retopt *YES/*NO]");
				System.exit(1);
			}
		}
		// Each missing required value prints an error without a trailing newline and returns
		// without sending anything.
		if (mailhost == null) {
			System.out.print("Errore: inserire il server SMTP");
			return;
		}
		if (to == null) {
			System.out.print("Errore: inserire il destinatario");
			return;
		}
		if (subject == null) {
			System.out.print("Errore: inserire l'oggetto");
			return;
		}
		if (message == null) {
			System.out.print("Errore: inserire il messaggio");
			return;
		}
		String stringaRC;
		if (ssl)
		   stringaRC = new MsgSend().mainExtSSL(mailhost, to ,subject ,message, charACapo, nomeFile, from, rispA, cc, bcc, user, password, notOpt1, notOpt2, retOpt);
		else 	
		   stringaRC = new MsgSend().mainExt(mailhost, to ,subject ,message, charACapo, nomeFile, from, rispA, cc, bcc, user, password, notOpt1, notOpt2, retOpt);
		// An empty string means the message was sent; otherwise the text of the caught exception
		// is printed.
		if (stringaRC.length() != 0)
		System.out.println(stringaRC);

	}
	
	/**
	 * Preso un nome di un file di testo lo legge e lo restituisce come stringa
	 * @param filePath
	 * @return
	 * @throws IOException
	 */

	private static String readFileAsString(String filePath) throws java.io.IOException{
	    // Reads the whole file in 1024-character chunks with FileReader, which decodes using the
	    // platform default charset.
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead=0;
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    reader.close();
	    return fileData.toString();
	}

    /**
     * Builds and sends one message. The props and protocol values must match the session prepared
     * by mainExt or mainExtSSL. Every exception is caught, so the caller only ever receives "" or
     * an error string.
     */
    private String mailer(Session session, Properties props, String protocol, String mailhost, String to ,String subject ,String message, String charACapo, String nomeFile, String from, String rispA, String cc, String bcc, String user, String password, String notOpt1, String notOpt2, String retOpt) {
	    	String mnomeFile;
	    	// inlineImages holds the images found by renameImages. It is cleared so that images from
	    	// an earlier send on this instance are not attached again.
	    	inlineImages.clear();
		    try {
				// SMTPMessage is used instead of a plain MimeMessage because it carries the DSN
				// notify and return options set further down.
				final SMTPMessage msg = new SMTPMessage(session);
		        // -- Set the from and to address --
				if (from!=null) 
		            msg.setFrom(new InternetAddress(from));
		        else  
		            msg.setFrom();
		// Reply to
			    if ( rispA!=null ) {
				     InternetAddress[] wrispA = new InternetAddress[1];
				     wrispA[0]= new InternetAddress(rispA);
				     msg.setReplyTo(wrispA);
				}
			    // Non-strict parsing accepts comma-separated address lists, so "a@x, b@y" gives
			    // two TO recipients.
			    if (to != null) 
		    	     msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			    if (cc != null) 
			         msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			    if (bcc != null) 
			         msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
			    // The subject is encoded as UTF-8 so non-ASCII characters survive in the header.
			    if (subject != null)
		             msg.setSubject(subject,"UTF-8");
		            
		//ESEGUO EVENTUALE CONVERSIONE DI A CAPO VIRGOLE IN MESSAGGIO
			       
					 if (message != null) {
				    	int wCrLf=0;
				    	while (charACapo != null) {
				    		wCrLf=message.indexOf(charACapo, wCrLf);
				    		if (wCrLf == -1) {
				    			break;
				    		} else {
		    					// Every occurrence of the marker is replaced by CR LF, and the search
		    					// goes on after the CR LF. With -cr \n typed as backslash and n, "a\nb"
		    					// becomes "a", CR, LF, "b".
		    					message = new StringBuffer(message.substring(0, wCrLf)).append('\r').append('\n').append(message.substring(wCrLf + charACapo.length(), message.length())).toString();
		    					wCrLf += 2;
				    		}
				    	}
					}
		
					MimeMultipart multi = new MimeMultipart();
					MimeBodyPart mimePart = new MimeBodyPart();
					if(message != null) {
						// Bodies shorter than 6 characters cannot hold a "*FILE:" or "*HTML:"
						// prefix, so they are sent as plain text, which also keeps substring(0,6)
						// from failing. "*FILE:/x/m.html" reads that file as HTML;
						// "*HTML:<p>hi</p>" sends "<p>hi</p>" as HTML.
						if(message.length() < 6){
							 mimePart.setText(message, "UTF-8");
					    } else if(message.substring(0,6).equals("*FILE:")) {
					    	mnomeFile =message.substring(6);
					    	message = readFileAsString(mnomeFile);
					        mimePart.setContent(renameImages(message), "text/html; charset=UTF-8");
					    } else if (message.substring(0,6).equals("*HTML:")) {
					    	message = message.substring(6);
					        mimePart.setContent(renameImages(message), "text/html; charset=UTF-8");
					    } else {
					        mimePart.setText(message, "UTF-8");
					    }
					} else {
			    	    // A null message still gets a one-space text part, so the multipart always
			    	    // starts with a body.
			    	    mimePart.setText(" ");
			    	}
		
			    	multi.addBodyPart(mimePart);
			    	// This must run after renameImages has filled inlineImages. A plain-text body
			    	// adds no images, because the map was cleared at the start of this method.
			    	attachImages(multi);
			    	
			    	// check allegati per costruzione multi parte
			    	int idx1=0;
			    	String wnomeFile;
			    	if (nomeFile != null) {
				    	// nomeFile is a "|"-separated list. For "/tmp/a.pdf|/tmp/b.txt", idx2
				    	// finds the bar, the first pass attaches "/tmp/a.pdf", and the second pass
				    	// finds no bar, attaches "/tmp/b.txt" and breaks.
				    	do {
					    	int idx2 = nomeFile.indexOf("|", idx1);
					    	if ( idx2 == -1 ) 
					    		 wnomeFile = nomeFile.substring(idx1);
					    	else 
					    		 wnomeFile = nomeFile.substring(idx1, idx2);
					    	MimeBodyPart mimePart2 = new MimeBodyPart();
					        mimePart2.setDataHandler(new DataHandler(new FileDataSource(wnomeFile)));
					        // The name shown to the recipient drops everything up to the last "/",
					        // so "/tmp/a.pdf" is attached as "a.pdf".
					        int idx3 = wnomeFile.lastIndexOf("/");
					        if ( idx3 != -1 ) 
					        	wnomeFile = wnomeFile.substring(idx3+1, wnomeFile.trim().length());
					        mimePart2.setFileName(wnomeFile);
					        multi.addBodyPart(mimePart2);
					        if ( idx2 == -1 ) 
							    break;
					        idx1 = idx2+1;
					    } while (true);    	
			    	}	
		    	
					msg.setContent(multi);
		            msg.setHeader("X-Mailer", "BelreLia");
		            msg.setSentDate(new Date());
		
		    //DSN
		            
		        	if (notOpt1 != null) {
		        		int notifyOption1=0;
		        		// opzioni in blocchi da 8 caratteri, completate a 32
		        		notOpt1 = notOpt1.concat("                                ");
		        		for (int i=0; i<4; i++) {
		        		   if (notOpt1.substring(i*8,i*8+8).trim().equals("*SUCCESS")) {notifyOption1 += SMTPMessage.NOTIFY_SUCCESS;}
		        		   if (notOpt1.substring(i*8,i*8+8).trim().equals("*NEVER")) {notifyOption1 += SMTPMessage.NOTIFY_NEVER;}
		        		   if (notOpt1.substring(i*8,i*8+8).trim().equals("*FAILURE")) {notifyOption1 += SMTPMessage.NOTIFY_FAILURE;}
		        		   if (notOpt1.substring(i*8,i*8+8).trim().equals("*DELAY")) {notifyOption1 += SMTPMessage.NOTIFY_DELAY;}
		        		}
		        		// The options are summed. For example, "*SUCCESS*FAILURE" gives
		        		// NOTIFY_SUCCESS + NOTIFY_FAILURE = 3.
		        		msg.setNotifyOptions(notifyOption1);
		        	}
		        	
		        	// ***** da rivedere le opzioni
		        	if (notOpt2 != null) {
		                // Only the exact values "*FULL" and "*HDRS" set a return option; any other
		                // value leaves it unset.
		                if (notOpt2.equals("*FULL")) {msg.setReturnOption(SMTPMessage.RETURN_FULL);}
		                if (notOpt2.equals("*HDRS")) {msg.setReturnOption(SMTPMessage.RETURN_HDRS);}
		        	}
		        	
		        	// The read-receipt header is added only when a sender was given and retOpt is
		        	// exactly "*YES", because its value is the sender address.
		        	if (retOpt !=null && from !=null && retOpt.equals("*YES")) {
		        		msg.addHeader("Disposition-Notification-To", from);
		            }
		// ESEGUO AUTENTICAZIONE  		
						
			        Transport transport = session.getTransport(protocol);
			        // With no user and no password, connect() takes host and port from the session
			        // properties. If either one is given, the explicit host is used with both
			        // values, even when one of them is null.
			        if ( (user == null && password == null)) {
			          transport.connect();
			        } else {
			          transport.connect(mailhost, user, password);
			        }
			//----------------
			        msg.saveChanges();
			        // getAllRecipients covers TO, CC and BCC, so BCC addresses receive the message
			        // as well.
			        transport.sendMessage(msg,msg.getAllRecipients());
			        transport.close();
			        return "";
		
		    } catch (Exception e) {
		        // Any failure, from address parsing through sending, ends here; the stack trace
		        // goes to stderr and the exception text becomes the result.
		        e.printStackTrace();
		        return e.toString();
		    }
	}
    /*
     * Metodi per l'invio di html comprensivo di immagini acluse
     */
	private String renameImages(String message) throws MessagingException {
        
        String mmessage = "";
        // The look-behind matches only the exact text <img src=" or <img src=' and captures up to
        // the next quote, so tags with other spacing or attributes before src are left unchanged.
        String regex = "(?<=<img src=[\'\"])[^\"\']*";
        Pattern p = Pattern.compile(regex);
        Matcher m=p.matcher(message);
        int pos=0;
        while(m.find())
        {
            String filePath = m.group();
            // Remote images are skipped before anything is copied and without moving pos, so their
            // text is copied unchanged by the next copy from pos.
            if (filePath.indexOf("http:")==0 || filePath.indexOf("https:")==0) continue; //immagine remota, non allegata
            // A "file:" prefix is removed so the map key is a plain filesystem path that
            // attachImages can open.
            if (filePath.indexOf("file:")==0) filePath = filePath.substring(5);
            mmessage = mmessage.concat(message.substring(pos, m.start()));        
            UUID tmpID = inlineImages.containsKey(filePath) ? inlineImages.get(filePath) : UUID.randomUUID();
            // Each local path is replaced by cid:<uuid>. For example, `<img
            // src="file:/img/a.png">` becomes `<img src="cid:<uuid>">`, and inlineImages maps
            // "/img/a.png" to that uuid for attachImages. The same path again reuses its uuid.
            mmessage = mmessage.concat("cid:"+tmpID);
            pos = m.end();
            inlineImages.put(filePath, tmpID);
        }
        // Copies the text after the last replaced path, or the whole message when nothing was
        // replaced.
        mmessage = mmessage.concat(message.substring(pos));
        return mmessage;
    }

    private boolean attachImages(MimeMultipart multi) throws MessagingException {
        boolean res=true;

        String filePath;
        UUID tmpID;
        String imageID;
        MimeBodyPart imagePart;        
        // Each map entry becomes an inline part whose Content-ID "<uuid>" matches the "cid:uuid"
        // that renameImages wrote into the HTML.
        Enumeration<String> names = inlineImages.keys();
        while (names.hasMoreElements()) {
            filePath = names.nextElement();
            tmpID = inlineImages.get(filePath); 
            imageID = "<"+tmpID.toString()+">";

            imagePart = new MimeBodyPart();
            imagePart.setHeader("Content-ID", imageID);
            imagePart.setDisposition(MimeBodyPart.INLINE);

            File f = new File(filePath);
            // A path that does not exist adds no part, even though the HTML still refers to its
            // cid.
            if( f.exists() ) {
                DataSource fds = new FileDataSource(filePath);
                imagePart.setDataHandler(new DataHandler(fds));
                multi.addBodyPart(imagePart);
                res=true;
            }
        }
        return res;
    }
    // crea il file aggcert con la data odierna se non esiste

    private void installCert(String server) throws Exception {
        
        // The "aggcert" file is resolved against the working directory; the server argument is not
        // read.
        File agg = new File("aggcert");
    	
        // When the file exists, it is only read: each line is parsed as a date, reading stops at a
        // line equal to today's date, and nothing is written. A line that does not parse throws,
        // and mainExtSSL prints that error and carries on.
        if(agg.isFile()){
           BufferedReader br = new BufferedReader(new FileReader("aggcert"));
           String sCurrentLine;
           while ((sCurrentLine = br.readLine()) != null) {
              DateFormat df =  DateFormat.getDateInstance();
              Date d = df.parse ( sCurrentLine );
              Date today = new Date();
              Calendar cal = Calendar.getInstance();
              cal.setTime(d);
              int year1 = cal.get(Calendar.YEAR);
              int month1 = cal.get(Calendar.MONTH);
              int day1 = cal.get(Calendar.DAY_OF_MONTH );
              cal.setTime(today);
              int year2 = cal.get(Calendar.YEAR);
              int month2 = cal.get(Calendar.MONTH);
              int day2 = cal.get(Calendar.DAY_OF_MONTH );
              if ( year1 == year2 && month1 == month2 && day1 == day2 ) 
                 break;
           }
           br.close();
           return;
         }
         OutputStream out = new FileOutputStream("aggcert");
         // The date is written with the same default DateFormat that the read path parses, with no
         // trailing newline.
         DateFormat df =  DateFormat.getDateInstance();
         String dateformat = df.format( new Date() );
         out.write(dateformat.getBytes());
         out.close();
   }

   
    //-------------------------------------------------
	/**
	 * Invio tramite sessione con protocollo smtps (o smtp con STARTTLS sulle porte 587 e 25)
	 *  
	 * @param mailhost  Hostname + :porta 
	 * @param to
	 * @param subject
	 * @param message
	 * @param user
	 * @param password
	 * @return
	 */
    public String mainExtSSL(String mailhost, String to ,String subject ,String message, String charACapo, String nomeFile, String from, String rispA, String cc, String bcc, String user, String password, String notOpt1, String notOpt2, String retOpt) {
    	String protocol="";
        try {
			// A failure here is printed and the send goes ahead anyway.
			installCert(mailhost);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Stored before the Session is created, because the Authenticator reads them through me
        // when the transport asks for credentials.
        smtps_user     = user;
        smtps_password = password;	
        me = this;
        // The last ":" separates the port, so "host:587" gives host "host" and port "587", while
        // "host" alone leaves port empty.
        int idx3 = mailhost.lastIndexOf(":");
		String port;
		if (idx3 == -1) {
			port = "";
		} else {
		    port =  mailhost.substring(idx3+1,mailhost.trim().length());
			mailhost = mailhost.substring(0, idx3);
		}   
        // These are the JVM's own system properties, so every value set here stays for later sends
        // in the same JVM; mainExt removes or overrides several of them.
        final Properties props = System.getProperties();
        props.put("mail.smtp.timeout", "120000");
        if ( mailhost != null) props.put("mail.smtp.host", mailhost);
        if ( (user == null && password == null)) {
           props.put("mail.smtp.auth", "false");
        } else {
           props.put("mail.smtp.auth", "true");
        }
        // A host without a port falls back to 465.
        if ( port == "" ) 
           port = "465";  //<-- obbligatoria
           // SSL standard 465 
           File f = new File("/appdata/belrelia/mail-cert.jks");			
           boolean exists = f.exists();
		   if ( exists ) {
			   System.setProperty("javax.net.ssl.trustStore",     "/appdata/belrelia/mail-cert.jks");
		       System.setProperty("javax.net.ssl.trustStorePassword", "TRUSTSTORE_PASSWORD");	
		   }
           props.put("mail.debug", "true");
           // The smtps protocol reads mail.smtps.auth, so it copies the value chosen for
           // mail.smtp.auth.
           props.put("mail.smtps.auth", props.get("mail.smtp.auth"));
       // Ports 587 and 25 use plain smtp upgraded with STARTTLS. Any other port uses smtps, with
       // TLS from connect onward through SSLSocketFactory.
       if ( port.equals("587") || port.equals("25") ) {
	       protocol="smtp";
           props.put("mail.smtp.port", port);
           props.put("mail.smtp.socketFactory.port", port);
           props.put("mail.smtp.starttls.enable", "true");
           props.put("mail.smtp.ssl.enable", "false");
           props.put("mail.smtp.socketFactory.fallback", "false");
           props.remove("mail.smtp.socketFactory.class");
       } else {
    	   protocol="smtps";
           //SSL standard 465  
           props.setProperty("mail.transport.protocol", "smtps");
           props.put("mail.smtp.ssl.enable", "true");
           props.put("mail.smtps.host", mailhost);
           props.put("mail.smtps.port", port);
           props.put("mail.smtp.socketFactory.port", port);
           props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
           props.put("mail.smtp.socketFactory.fallback", "false");
       }
       // Sets a JVM-wide preference for IPv4 addresses on network connections.
       System.setProperty("java.net.preferIPv4Stack" , "true");
       // The Authenticator answers credential requests with the values stored above.
       Session session = Session.getInstance(props,
               new Authenticator() {
                   protected PasswordAuthentication getPasswordAuthentication() {
                         return new PasswordAuthentication(me.smtps_user, me.smtps_password);
                   }
               }
       );
       return mailer(session, props, protocol, mailhost, to ,subject ,message, charACapo, nomeFile, from, rispA, cc, bcc, user, password, notOpt1, notOpt2, retOpt);
    }
    
    public String mainExt(String mailhost, String to ,String subject ,String message, String charACapo, String nomeFile, String from, String rispA, String cc, String bcc, String user, String password, String notOpt1, String notOpt2, String retOpt ) {
        // Same host/port split as mainExtSSL; here a missing port falls back to 25.
        int idx3 = mailhost.lastIndexOf(":");
		String port;
		if (idx3 == -1) {
			port = "";
		} else {
		    port =  mailhost.substring(idx3+1,mailhost.trim().length());
			mailhost = mailhost.substring(0, idx3);
		}   
        // Get system properties
        final Properties props = System.getProperties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.put("mail.smtp.timeout", "120000");
        if ( mailhost != null) props.put("mail.smtp.host", mailhost);
        props.remove("mail.smtps.host"); //il metodo getProperties ne contiene 4 inutili nella connessione
        props.remove("mail.smtps.port"); //lo rimuovo per evitare problemi in negoziazione SSL
        if ( (user == null && password == null)) {
           props.put("mail.smtp.auth", "false");
        } else {
           props.put("mail.smtp.auth", "true");
        }
        if ( port == "" ) 
           port = "25";  //<-- obbligatoria
           props.put("mail.smtp.port", port);
        if ( debug ) {
	        props.put("mail.debug", "true");
        }
        // These overrides undo STARTTLS, SSL and the socket factory class that an earlier
        // mainExtSSL call may have left in the shared system properties.
        props.put("mail.smtp.starttls.enable", "false");
        props.put("mail.smtp.ssl.enable", "false");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.put("mail.smtp.socketFactory.port", port);
        props.remove("mail.smtp.socketFactory.class");

        // No Authenticator is registered; when credentials are given, mailer passes them directly
        // to transport.connect.
        Session session = Session.getInstance(props, null);
        return mailer(session, props, "smtp", mailhost, to ,subject ,message, charACapo, nomeFile, from, rispA, cc, bcc, user, password, notOpt1, notOpt2, retOpt);
    }
}
