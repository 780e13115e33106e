/*
 * Builds MIME email messages with JavaMail and delivers them as raw messages through the Amazon
 * SES client. The first public send overload sends plain text to a comma-separated list. The other
 * two send HTML with optional CC, BCC and a file attachment, one taking a comma-separated string
 * and one a List. Each overload checks disableSendEmail first, assembles the message, then hands
 * it to the private send, which serializes and delivers it, or under TContext.isTest appends the
 * fields to the context instead. Every path catches its own exceptions and only logs them, and the
 * class also holds sender constants and HTML signature templates filled by TextBuilder.
 */
package com.renvalor.framework.notification;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClientBuilder;
import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.util.TContext;
import com.renvalor.util.TextBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EmailSender {

	/**
	 * Declared before FROM so that fromEmail, which runs during static initialization, can already
	 * log through it.
	 */
	public static final Logger s_logger = LogManager.getLogger(EmailSender.class);

	public static final String RENVALOR_EMAIL_SIGNATURE_NAME = "Support Team";
	/**
	 * Resolved once when the class loads. DEFAULT_EMAIL is usable here despite being declared
	 * further down, because a static final String initialized with a literal is a compile-time
	 * constant and is inlined.
	 */
	public static final String FROM = fromEmail();
	public static final String SALES_EMAIL = "sales@company.example";
	/**
	 * Read directly from EmailConfig with no fallback, unlike FROM, so it holds whatever
	 * supportEmail returns.
	 */
	public static final String TEAM_EMAIL = EmailConfig.supportEmail();
	public static final String ADMIN_EMAIL = "admin@company.example";
	public static final String GEETHA_EMAIL = "member12@company.example";

	/**
	 * Keys under which the private send accumulates each field in the TContext map when running in
	 * test mode.
	 */
	public static final String FROM_TEXT = "FROM";
	public static final String TO_TEXT = "TO";
	public static final String SUBJECT_TEXT = "SUBJECT";
	public static final String BODY_TEXT = "BODY";

	/**
	 * A single comma-separated string, so it can be passed as the to, cc or bcc argument, which
	 * the string overloads split with InternetAddress.parse.
	 */
	public static final String ALL_TEAM_EMAIL = "member1@company.example,member2@company.example,member3@company.example,member4@company.example,member5@company.example,member6@company.example,member7@company.example,member8@company.example,member9@company.example,member10@partner.example,member11@mail.example";

	/**
	 * System property read by disableSendEmail; the value true in any letter case stops all
	 * sending.
	 */
	public static final String DISABLE_EMAIL_SYSTEM_PROPERTY = "disableEmail";

	public static final String TRUE = "true";

	public static final String YC_ANSWERS_FROM = "answers@product.example";
	public static final String YC_ANSWERS_TEAM_EMAIL = "answers@product.example";

	public static final String ADMIN_EMAILID = "member1@company.example" + "," + "member3@company.example" + "," + "member5@company.example" + "," + "member7@company.example";

	/**
	 * HTML signature template in which only the @{name} placeholder varies; buildEmailSignature
	 * fills it.
	 */
	public static final String EMAIL_SIGNATURE =
			"<img class=\"CToWUd\" src=\"https://lh6.googleusercontent.com/1KDg3Ug03__f0_pw3aPVUz3C-1BOsYv9uOifsy3i5DnkYzZ-LnbbomrMWGu0MqEUXHHon6RjAT9pLzllQS1k6IGF86BoaUT7erJGLLjeqoaB_391SBaQLn97m6gDv_YQyOg2hv71\" alt=\"\" width=\"70\" height=\"5\" />"
					+ "<br/><p style=\"line-height:17.66px;margin-top:0px;margin-bottom:0px\"><font face=\"tahoma, sans-serif\"><span style=\"font-size:16px;vertical-align:baseline;white-space:pre-wrap;background-color:transparent\">"
					+ "<b><font color=\"#666666\"><font size=\"2\">@{name} | </font></font></b></span><b style=\"font-size:16px;white-space:pre-wrap\">"
					+ "<font color=\"#666666\"><font size=\"2\">+1 (555) 010 0199</font></font></b></font></p>"
					+ "<span style=\"color: #000000;\"><span style=\"color: #000000;\"><em>Dramatically improve application performance. Drastically reduce troubleshooting time.</em></span></span>"
					+ "<br/><p dir=\"ltr\" style=\"background-color:transparent;"
					+ "font-style:normal;"
					+ "font-variant:normal;"
					+ "font-stretch:normal;"
					+ "line-height:17.66px;"
					+ "letter-spacing:normal;"
					+ "margin-bottom:0px;"
					+ "margin-top:0px;"
					+ "text-align:left;"
					+ "text-decoration:none;"
					+ "text-indent:0px;"
					+ "text-transform:none;"
					+ "white-space:normal;"
					+ "word-spacing:0px\"><b>"
					+ "<font face=\"arial black, sans-serif\" size=\"4\"><font color=\"#6aa84f\">y</font></font></b><font color=\"#222222\" style=\"font-size:12.8px;font-family:arial,sans-serif;font-weight:bold\">Crash&nbsp;</font>"
					+ "<span style=\"font-size:12.8px;font-family:arial,sans-serif;font-weight:bold;color:rgb(34,34,34)\">|<span>&nbsp;</span></span>"
					+ "<span style=\"font-size:14.66px;font-family:arial,sans-serif;font-weight:bold;color:rgb(37,201,248);background-color:transparent;vertical-align:baseline;white-space:pre-wrap\">GC</span>"
					+ "<font color=\"#222222\" style=\"font-size:12.8px;font-family:arial,sans-serif;font-weight:bold\">easy |"
					+ "<span>&nbsp;</span></font><span style=\"font-size:14.66px;font-family:Arial;font-weight:bold;color:rgb(224,141,73);background-color:transparent;vertical-align:baseline;white-space:pre-wrap\">fast</span>"
					+ "<span style=\"font-size:14.66px;font-family:Arial;font-weight:bold;color:rgb(67,67,67);background-color:transparent;vertical-align:baseline;white-space:pre-wrap\">Thread </span>"
					+ "<b style=\"font-size:12.8px;font-family:arial,sans-serif;font-weight:400;color:rgb(34,34,34);background-color:transparent\">|&nbsp;</b>"
					+ "<b style=\"font-size:12.8px;font-family:arial,sans-serif;color:rgb(34,34,34);background-color:transparent\">"
					+ "<span style=\"background-color:transparent;color:rgb(251,77,42);font-size:14.66px;vertical-align:baseline;white-space:pre-wrap\">Heap</span>Hero</b></p>";

	/**
	 * Contains no placeholder and is not passed through TextBuilder in this class.
	 */
	public static final String YC_EMAIL_SIGNATURE = "<img class=\"CToWUd\" src=\"https://lh6.googleusercontent.com/1KDg3Ug03__f0_pw3aPVUz3C-1BOsYv9uOifsy3i5DnkYzZ-LnbbomrMWGu0MqEUXHHon6RjAT9pLzllQS1k6IGF86BoaUT7erJGLLjeqoaB_391SBaQLn97m6gDv_YQyOg2hv71\" alt=\"\" width=\"70\" height=\"5\" />"
			+ "<br/><strong><span style=\"color: #666666; font-family: 'Proxima Nova';\">Detective Engineer | </span><span style=\"color: #666666;\"><span style=\"font-family: 'times new roman', serif; font-size: small;\">+1 (555) 010 0199 </span></span></strong>"
			+ "<br/><span style=\"color: #000000;\"><span style=\"color: #000000;\"><em>Dramatically improve application performance. Drastically reduce computing cost.</em></span></span>"
			+ "<br/><p>&nbsp;</p>";

	public static final String YC_ANSWERS_EMAIL_SIGNATURE = "<img class=\"CToWUd\" src=\"https://lh6.googleusercontent.com/1KDg3Ug03__f0_pw3aPVUz3C-1BOsYv9uOifsy3i5DnkYzZ-LnbbomrMWGu0MqEUXHHon6RjAT9pLzllQS1k6IGF86BoaUT7erJGLLjeqoaB_391SBaQLn97m6gDv_YQyOg2hv71\" alt=\"\" width=\"70\" height=\"5\" />"
			+ "<br/><p style=\"line-height:17.66px;margin-top:0px;margin-bottom:0px\">"
			+ "<b><font face=\"arial black, sans-serif\" size=\"4\"><font color=\"#6aa84f\">y</font></font></b><font color=\"#222222\" style=\"font-size:12.8px;font-family:arial,sans-serif;font-weight:bold\">Crash&nbsp;</font> | <span style=\"font-size:16px;white-space:pre-wrap\"><b><font color=\"#666666\"><font size=\"2\">@{name} | </font></font></b></span><b style=\"font-size:16px;white-space:pre-wrap\">"
			+ "<font color=\"#666666\"><font size=\"2\">+1 (555) 010 0199</font></font></b></font></p>";

	/**
	 * Fallback sender in display-name-plus-address form, which InternetAddress parses into a
	 * personal name and an address.
	 */
	public static final String DEFAULT_EMAIL = "Support Team<team@company.example>";

	/*
	 * General send email that just sends email to the specified email id.
	 */
	public static void send(String from, String to, String subject, String body) throws IOException, MessagingException {
		// Plain-text variant: the text part is wrapped as alternative inside a mixed multipart,
		// giving the same nesting as the HTML overloads, but no CC, BCC or attachment is added.
		try {
			// disableSendEmail returns true when sending is allowed, so a false result, as with
			// -DdisableEmail=true, returns before any message is built.
			if (!disableSendEmail()) {
				return;
			}

			// The session only serves to build the MimeMessage; delivery goes through SES in the
			// private send, so no SMTP properties are set.
			Session session = Session.getDefaultInstance(new Properties());
			MimeMessage message = new MimeMessage(session);
			message.setSubject(subject, "UTF-8");
			message.setFrom(new InternetAddress(from));
			// InternetAddress.parse splits a comma-separated list, such as ALL_TEAM_EMAIL, into
			// one address per entry; a malformed entry throws and lands in the catch below.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));

			MimeMultipart msg_body = new MimeMultipart("alternative");
			MimeBodyPart wrap = new MimeBodyPart();

			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setContent(body, "text/plain; charset=UTF-8");

			msg_body.addBodyPart(textPart);
			wrap.setContent(msg_body);

			// Nesting is mixed, then one wrapper body part, then alternative, then the single
			// content part; attachments, where supported, are added beside the wrapper.
			MimeMultipart msg = new MimeMultipart("mixed");
			msg.addBodyPart(wrap);
			message.setContent(msg);
			send(message, subject, body, from, to);
		} catch (Exception e) {
			// Failures are only logged here, so a caller receives no exception from this method.
			s_logger.info("The email was not sent because: " + e.getMessage() + ", details: " + ExceptionUtil.getDetails(e));
		}
	}

	public static void send(String from, String to, String subject, String body, String attachment, String cc, String bcc) throws IOException, Exception {
		// HTML variant for a comma-separated recipient string, with optional CC, BCC and one file
		// attachment.
		try {
			if (!disableSendEmail()) {
				return;
			}

			Session session = Session.getDefaultInstance(new Properties());
			MimeMessage message = new MimeMessage(session);
			message.setSubject(subject, "UTF-8");
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));

			// CC and BCC headers are set only when StringUtil.isValid accepts the value, so a
			// rejected value leaves the header absent.
			if (StringUtil.isValid(cc)) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			}
			if (StringUtil.isValid(bcc)) {
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			}

			MimeMultipart msg_body = new MimeMultipart("alternative");
			MimeBodyPart wrap = new MimeBodyPart();

			MimeBodyPart htmlPart = new MimeBodyPart();
			htmlPart.setContent(body, "text/html; charset=UTF-8");
			msg_body.addBodyPart(htmlPart);
			wrap.setContent(msg_body);

			MimeMultipart msg = new MimeMultipart("mixed");
			msg.addBodyPart(wrap);

			// The attachment is a file path, named in the message after the file's last path
			// element. Its bytes are read only when the private send serializes the message, so an
			// unreadable file is logged by that method's catch.
			if (StringUtil.isValid(attachment)) {
				MimeBodyPart att = new MimeBodyPart();
				DataSource fds = new FileDataSource(attachment);
				att.setDataHandler(new DataHandler(fds));
				att.setFileName(fds.getName());
				msg.addBodyPart(att);
			}

			message.setContent(msg);
			send(message, subject, body, from, to);
		} catch (Exception e) {
			s_logger.error("Failed to send email - " + ExceptionUtil.getDetails(e));
		}
	}

	// send email to multiple recipient
	public static void send(String from, List<String> to, String subject, String body, String attachment, String cc, String bcc) throws IOException, Exception {
		// Same as the string-recipient HTML overload, except that each TO address is built
		// individually from the list and logged.
		try {
			if (!disableSendEmail()) {
				return;
			}

			Session session = Session.getDefaultInstance(new Properties());
			MimeMessage message = new MimeMessage(session);
			message.setSubject(subject, "UTF-8");
			message.setFrom(new InternetAddress(from));

			// Filled in iteration order via counter; the InternetAddress constructor validates
			// each entry, so one bad entry aborts the whole send into the catch below.
			InternetAddress[] recipientAddress = new InternetAddress[to.size()];

			int counter = 0;
			for (String email : to) {
				s_logger.info("Sending email to " + email);
				recipientAddress[counter] = new InternetAddress(email);
				counter++;
			}

			message.setRecipients(Message.RecipientType.TO, recipientAddress);

			if (StringUtil.isValid(cc)) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			}
			if (StringUtil.isValid(bcc)) {
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			}

			MimeMultipart msg_body = new MimeMultipart("alternative");
			MimeBodyPart wrap = new MimeBodyPart();

			MimeBodyPart htmlPart = new MimeBodyPart();
			htmlPart.setContent(body, "text/html; charset=UTF-8");
			msg_body.addBodyPart(htmlPart);
			wrap.setContent(msg_body);

			MimeMultipart msg = new MimeMultipart("mixed");
			msg.addBodyPart(wrap);

			if (StringUtil.isValid(attachment)) {
				MimeBodyPart att = new MimeBodyPart();
				DataSource fds = new FileDataSource(attachment);
				att.setDataHandler(new DataHandler(fds));
				att.setFileName(fds.getName());
				msg.addBodyPart(att);
			}

			message.setContent(msg);
			// The list's toString form is used only for the log line and the test-mode TO capture;
			// the real recipients are already in the message.
			send(message, subject, body, from, to.toString());
		} catch (Exception e) {
			s_logger.error("Failed to send email - " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Serializes the finished message and either sends it through SES or, in test mode, records
	 * from, to, subject and body in TContext. The subject, body, from and to arguments serve only
	 * logging and that record.
	 */
	private static void send(MimeMessage message, String subject, String body, String from, String to) {
		try {
			// Try to send the email.
			s_logger.info("Attempting to send an email through Amazon SES " + "using the AWS SDK for Java...");

			// A new client is built on each call, fixed to US_WEST_2; no credentials are given, so
			// the SDK's default provider chain supplies them.
			AmazonSimpleEmailService client = //
					AmazonSimpleEmailServiceClientBuilder.standard() //
							.withRegion(Regions.US_WEST_2) //
							.build();

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// writeTo produces the full byte form, headers included, which the raw request
			// carries. No destinations are set on the request, so SES takes recipients from those
			// headers.
			message.writeTo(outputStream);

			RawMessage rawMessage = new RawMessage(ByteBuffer.wrap(outputStream.toByteArray()));
			SendRawEmailRequest rawEmailRequest = new SendRawEmailRequest(rawMessage);
			// The test check comes after serialization, so tests still exercise building and
			// writing the message while skipping delivery.
			if (!TContext.isTest()) {
				client.sendRawEmail(rawEmailRequest);
				s_logger.info("Email with subject : " + subject + " has been sent to: " + to);
			} else {
				// In tests the mail is not sent; its fields are collected in the context instead
				String fromValue = (String) TContext.getTContext().get(FROM_TEXT);
				// Each field is appended to any earlier value with the separator =-=. Two test
				// sends with subjects A and B leave SUBJECT as A=-=B; the first send stores its
				// value as is.
				if (fromValue != null) {
					fromValue += ("=-=" + from);
				} else {
					fromValue = from;
				}
				TContext.getTContext().put(FROM_TEXT, fromValue);

				String toValue = (String) TContext.getTContext().get(TO_TEXT);
				if (toValue != null) {
					toValue += ("=-=" + to);
				} else {
					toValue = to;
				}
				TContext.getTContext().put(TO_TEXT, toValue);

				String subValue = (String) TContext.getTContext().get(SUBJECT_TEXT);
				if (subValue != null) {
					subValue += ("=-=" + subject);
				} else {
					subValue = subject;
				}
				TContext.getTContext().put(SUBJECT_TEXT, subValue);

				String bodyValue = (String) TContext.getTContext().get(BODY_TEXT);
				if (bodyValue != null) {
					bodyValue += ("=-=" + body);
				} else {
					bodyValue = body;
				}
				TContext.getTContext().put(BODY_TEXT, bodyValue);
				s_logger.info("Email with subject : " + subject + " has NOT been sent to: " + to + ". Since it's a test email");
			}
		} catch (Exception e) {
			s_logger.error("Failed to send an email - " + ExceptionUtil.getDetails(e));
		}
	}

	// Builds the email signature for the given name
	public static String buildEmailSignature(String name) {
		// The key name matches the @{name} placeholder in EMAIL_SIGNATURE, which
		// TextBuilder.buildText replaces with the given value.
		Map<String, Object> inputMap = new HashMap<>();
		inputMap.put("name", name);

		return TextBuilder.buildText(EMAIL_SIGNATURE, inputMap);
	}

	/**
	 * Same substitution as buildEmailSignature, applied to the shorter answers signature.
	 */
	public static String buildYCAnswersEmailSignature(String name) {
		Map<String, Object> inputMap = new HashMap<>();
		inputMap.put("name", name);

		return TextBuilder.buildText(YC_ANSWERS_EMAIL_SIGNATURE, inputMap);
	}

	// Returns true when sending is allowed, false when the disableEmail property is "true"
	public static boolean disableSendEmail() {
		// A failure reading the property, such as a SecurityException, falls through to return
		// false, which every send overload treats as sending disabled.
		try {
			String isDisableEmailProperty = System.getProperty(DISABLE_EMAIL_SYSTEM_PROPERTY);
			// Calling equalsIgnoreCase on the constant makes an unset (null) property simply
			// compare unequal, so sending stays enabled.
			if (TRUE.equalsIgnoreCase(isDisableEmailProperty)) {
				return Boolean.FALSE;
			}

			return Boolean.TRUE;
		}catch(Exception e) {
			s_logger.error("Failed to disable email: " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
	
	private static String fromEmail() {
		try {
			String supportEmail = EmailConfig.supportEmail();
			// A configured address that StringUtil.isValid rejects gives DEFAULT_EMAIL.
			if(!StringUtil.isValid(supportEmail)) {
				return DEFAULT_EMAIL;
			}
			
			return supportEmail;
		}catch(Exception e) {
			s_logger.error("Failed to add from email: " + ExceptionUtil.getDetails(e));
		}
		
		// Reached only after an exception in the lookup or check, once it has been logged.
		return DEFAULT_EMAIL;
	}
}
