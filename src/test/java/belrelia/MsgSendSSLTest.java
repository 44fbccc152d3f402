package belrelia;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Invii SSL: mainExtSSL mette mail.debug=true nelle proprietà di sistema, che restano per tutta
 * la JVM, quindi qui si controlla solo cosa arriva al server.
 */
public class MsgSendSSLTest {

	// SMTPS su 127.0.0.2: un invio che finisse su localhost non lo raggiungerebbe
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] {
			ServerSetupTest.SMTPS.createCopy("127.0.0.2").dynamicPort(), ServerSetupTest.SMTP.dynamicPort() });

	@BeforeClass
	public static void fiduciaCertificatoDiProva() {
		// come -Dmail.smtps.ssl.trust=127.0.0.2 da riga di comando
		System.setProperty("mail.smtps.ssl.trust", "127.0.0.2");
	}

	private String smtps() {
		return "127.0.0.2:" + greenMail.getSmtps().getPort();
	}

	@Test
	public void sslConCredenziali() throws Exception {
		greenMail.setUser("u@x.example", "u", "segreta");
		MsgSendTest.invia("-ssl", "-srv", smtps(), "-to", "u@x.example",
				"-ogg", "via SSL", "-msg", "m", "-user", "u", "-pwd", "segreta");
		assertEquals("via SSL", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void sslSenzaCredenziali() throws Exception {
		MsgSendTest.invia("-ssl", "-srv", smtps(), "-to", "u@x.example", "-ogg", "senza login", "-msg", "m");
		assertEquals("senza login", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void starttlsSullaPorta587() throws Exception {
		// GreenMail 1.6 non offre STARTTLS: JavaMail prosegue in chiaro, ma sulla porta data
		// server a parte: se il 587 fosse nella regola, mainExt in sslPoiSemplice lascerebbe
		// mail.smtp.port=587 e il test passerebbe anche senza la porta impostata da mainExtSSL
		GreenMail porta587 = new GreenMail(ServerSetupTest.SMTP.port(587));
		porta587.start();
		try {
			porta587.setUser("u@x.example", "u", "segreta");
			MsgSendTest.invia("-ssl", "-srv", "localhost:587", "-to", "u@x.example", "-ogg", "porta 587", "-msg", "m",
					"-user", "u", "-pwd", "segreta");
			assertEquals("porta 587", porta587.getReceivedMessages()[0].getSubject());
		} finally {
			porta587.stop();
		}
	}

	@Test
	public void sslPoiSempliceSullaStessaIstanza() throws Exception {
		// come test.UnitTest: prima mainExtSSL, poi mainExt senza credenziali
		greenMail.setUser("u@x.example", "u", "segreta");
		MsgSend test1 = new MsgSend();
		assertEquals("", test1.mainExtSSL(smtps(), "a@x.example", "SSL", "messaggio 1",
				"\n", null, "m@y.example", "m@y.example", "", "", "u", "segreta", null, null, null));
		assertEquals("", test1.mainExt("localhost:" + greenMail.getSmtp().getPort(), "a@x.example", "semplice", "messaggio 2",
				"\n", null, "m@y.example", "m@y.example", "", "", null, null, null, null, null));
		MimeMessage[] ricevuti = greenMail.getReceivedMessages();
		assertEquals(2, ricevuti.length);
		assertEquals("SSL", ricevuti[0].getSubject());
		assertEquals("semplice", ricevuti[1].getSubject());
	}
}
