/*
 * Runs MsgSend as if from the command line against an in-memory SMTP server on a dynamic port,
 * then checks what the server received. invia swaps System.out for a buffer around MsgSend.main,
 * so an empty string means the send printed nothing, and any other text is an error message to
 * compare. The JUnit rules give each test a fresh server and temporary folder. The helpers file,
 * parte and leggi write UTF-8 input files, pick a body part of the received multipart and read a
 * part's bytes back.
 */
package belrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MsgSendTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
	@Rule
	public final TemporaryFolder cartella = new TemporaryFolder();

	/** Esegue MsgSend come da riga di comando e restituisce quanto ha stampato. */
	static String invia(String... argv) {
		// The original stream is kept so the finally block can restore it even when main throws;
		// otherwise later tests would print into a stale buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream stampato = new ByteArrayOutputStream();
		// Autoflush makes sure all printed text has reached the buffer before toString reads it.
		System.setOut(new PrintStream(stampato, true));
		try {
			MsgSend.main(argv);
		} finally {
			System.setOut(out);
		}
		return stampato.toString();
	}

	private String srv() {
		return "localhost:" + greenMail.getSmtp().getPort();
	}

	/**
	 * Also used after a failed send, to prove the failing call added no message to the one already
	 * received.
	 */
	private MimeMessage unico() {
		MimeMessage[] ricevuti = greenMail.getReceivedMessages();
		assertEquals(1, ricevuti.length);
		return ricevuti[0];
	}

	/**
	 * The cast assumes the received content is a MimeMultipart; the tests expect even a plain text
	 * body to sit at index 0 of one.
	 */
	private static BodyPart parte(MimeMessage m, int i) throws Exception {
		return ((MimeMultipart) m.getContent()).getBodyPart(i);
	}

	private File file(String nome, String testo) throws Exception {
		File f = cartella.newFile(nome);
		Files.write(f.toPath(), testo.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void testoConDestinatariEIntestazioni() throws Exception {
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example,b@x.example", "-cc", "c@x.example",
				"-bcc", "d@x.example", "-mit", "m@y.example", "-rpy", "r@y.example", "-ogg", "oggetto", "-msg", "testo"));
		MimeMessage[] ricevuti = greenMail.getReceivedMessages();
		// GreenMail stores one copy per envelope recipient: two in To, one Cc and one Bcc give 4.
		assertEquals(4, ricevuti.length); // una copia per destinatario, bcc compreso
		MimeMessage m = ricevuti[0];
		assertEquals("a@x.example, b@x.example", m.getHeader("To", ", "));
		assertEquals("c@x.example", m.getHeader("Cc", ","));
		assertNull(m.getHeader("Bcc"));
		assertEquals("m@y.example", m.getHeader("From", ","));
		assertEquals("r@y.example", m.getHeader("Reply-To", ","));
		assertEquals("oggetto", m.getSubject());
		assertEquals("BelreLia", m.getHeader("X-Mailer", ","));
		assertEquals("testo", parte(m, 0).getContent());
	}

	@Test
	public void credenziali() throws Exception {
		greenMail.setUser("u@x.example", "u", "segreta");
		assertEquals("", invia("-srv", srv(), "-to", "u@x.example", "-ogg", "o", "-msg", "m", "-user", "u", "-pwd", "segreta"));
		unico();
		// With the wrong password the captured output must start with the exception class name,
		// and unico then shows that the count is still 1.
		String errore = invia("-srv", srv(), "-to", "u@x.example", "-ogg", "o", "-msg", "m", "-user", "u", "-pwd", "sbagliata");
		assertTrue(errore, errore.startsWith("javax.mail.AuthenticationFailedException"));
		unico();
	}

	@Test
	public void marcatoreACapo() throws Exception {
		// The Java literal "\\n" is a backslash followed by n, so the marker is those two
		// characters and each occurrence must become CRLF in the body.
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "riga1\\nriga2\\nriga3", "-cr", "\\n"));
		assertEquals("riga1\r\nriga2\r\nriga3", parte(unico(), 0).getContent());
	}

	@Test
	public void htmlConImmaginiInline() throws Exception {
		File img1 = file("uno.png", "immagine uno");
		File img2 = file("due.png", "immagine due");
		String remote = "<img src='http://img.example/r.png'><img src='https://img.example/s.png'>";
		// img1 is referenced twice, once as a bare path, and img2 with a file: prefix; the http
		// and https images must stay untouched.
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg",
				"*HTML:<p>già<img src='" + img1 + "'><img src=\"file:" + img2 + "\"><img src='" + img1 + "'>" + remote + "</p>"));
		MimeMessage m = unico();
		assertTrue(parte(m, 0).isMimeType("text/html"));
		String html = (String) parte(m, 0).getContent();
		assertTrue(html, html.startsWith("<p>già") && html.contains(remote));
		// ogni cid dell'HTML, nell'ordine, deve portare alla sua immagine
		String[] immagini = { "immagine uno", "immagine due", "immagine uno" };
		Map<String, String> attese = new HashMap<String, String>();
		// Maps each cid, wrapped in angle brackets as in a Content-ID header, to the image
		// expected at that position.
		Matcher cid = Pattern.compile("<img src=['\"]cid:([^'\"]+)['\"]>").matcher(html);
		for (int i = 0; cid.find(); i++)
			attese.put("<" + cid.group(1) + ">", immagini[i]);
		assertEquals(2, attese.size());
		// The HTML part plus one inline part per distinct file.
		assertEquals(3, ((MimeMultipart) m.getContent()).getCount());
		for (int i = 1; i <= 2; i++) {
			BodyPart p = parte(m, i);
			assertEquals(Part.INLINE, p.getDisposition());
			// Parts are matched by Content-ID, not by order, so the images may be attached in
			// either sequence.
			assertEquals(attese.get(p.getHeader("Content-ID")[0]), leggi(p));
		}
	}

	@Test
	public void htmlDaFile() throws Exception {
		File html = file("pagina.html", "<b>dal file</b>");
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "*FILE:" + html));
		BodyPart corpo = parte(unico(), 0);
		assertTrue(corpo.isMimeType("text/html"));
		assertEquals("<b>dal file</b>", corpo.getContent());
	}

	@Test
	public void allegati() throws Exception {
		File a = file("a.txt", "primo");
		File b = file("b.txt", "secondo");
		// A vertical bar separates the attachment paths; each becomes its own part after the body.
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "m", "-fil", a + "|" + b));
		MimeMessage m = unico();
		assertEquals(3, ((MimeMultipart) m.getContent()).getCount());
		assertEquals("a.txt", parte(m, 1).getFileName());
		assertEquals("primo", leggi(parte(m, 1)));
		assertEquals("b.txt", parte(m, 2).getFileName());
		assertEquals("secondo", leggi(parte(m, 2)));

		// The file is never created, so the send must fail, print the path and leave the count at
		// 1.
		String mancante = new File(cartella.getRoot(), "manca.txt").getPath();
		String errore = invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "m", "-fil", mancante);
		assertTrue(errore, errore.contains("FileNotFoundException: " + mancante));
		unico();
	}

	@Test
	public void confermaDiLettura() throws Exception {
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "m", "-mit", "m@y.example",
				"-retOpt", "*YES", "-notOpt1", "*SUCCESS*FAILURE", "-notOpt2", "*FULL"));
		assertEquals("m@y.example", unico().getHeader("Disposition-Notification-To", ","));
		// Clears the received messages so unico counts only the second send.
		greenMail.reset();
		assertEquals("", invia("-srv", srv(), "-to", "a@x.example", "-ogg", "o", "-msg", "m", "-mit", "m@y.example",
				"-retOpt", "*NO"));
		assertNull(unico().getHeader("Disposition-Notification-To"));
	}

	@Test
	public void opzioniObbligatorie() {
		// Each row holds six arguments, each leaving out one required option, followed by the
		// expected message; Arrays.copyOf passes only the first six.
		String[][] casi = {
				{ "-to", "a@x.example", "-ogg", "o", "-msg", "m", "Errore: inserire il server SMTP" },
				{ "-srv", srv(), "-ogg", "o", "-msg", "m", "Errore: inserire il destinatario" },
				{ "-srv", srv(), "-to", "a@x.example", "-msg", "m", "Errore: inserire l'oggetto" },
				{ "-srv", srv(), "-to", "a@x.example", "-ogg", "o", "Errore: inserire il messaggio" } };
		for (String[] caso : casi)
			assertEquals(caso[6], invia(Arrays.copyOf(caso, 6)));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	static String leggi(Part p) throws Exception {
		// The \A delimiter makes the whole stream a single token; next() throws on an empty
		// stream.
		return new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
