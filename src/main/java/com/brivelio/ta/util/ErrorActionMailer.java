/*
 * Reports an error by mail: performAction reads the SMTP server, recipients, sender and subject
 * from the Error.Mailer configuration group and adds the error code to the subject. It builds a
 * body from the throwable and system info, then calls send and afterwards sendToFile with the same
 * fields. Each step catches its own exceptions and only logs them, so a failed send still leaves a
 * file copy and no failure reaches the caller.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of ErrorAction to send a Mail for the given error code.
 */
public class ErrorActionMailer implements ErrorAction
{

    static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(ErrorActionMailer.class.getName()));

    /**
     * Configuration group holding SMTP.SERVER, MAILTO, MAILFROM and SUBJECT.
     */
    public static String Error_Mailer = "Error.Mailer";
    /**
     * Platform line separator used to space out the mail body.
     */
    public static String newLine = System.getProperty("line.separator");

    public ErrorActionMailer()
    {

    }

    public void performAction(Throwable exc, String excCode)
    {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">> performAction **** Called with " +excCode);

        try
        {
        	IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();

        	// get the relevant details for the Mailer from the Config
        	String smtpServer = config.getApplicationProperty(Error_Mailer,"SMTP.SERVER");
        	String to = config.getApplicationProperty(Error_Mailer,"MAILTO");
        	String from = config.getApplicationProperty(Error_Mailer,"MAILFROM");
        	String subject = config.getApplicationProperty(Error_Mailer,"SUBJECT");

        	// For example, a subject of "Ta failure" with code E12 becomes "Ta failure : Error
        	// Code = E12".
        	subject = subject.concat(" : Error Code = " +excCode);

        	// build up the stringbuffer 
        	StringBuffer sb = new StringBuffer("Encountered an Error : ");
        	// Appends the throwable's toString, which is its class name and message, not its stack
        	// trace.
        	sb.append(exc);
        	sb.append(newLine);
        	sb.append(newLine);
        	sb.append(newLine);
        	sb.append("******** SYSTEM INFO ***********");
        	sb.append(newLine);
        	sb.append(LogUtils.getSystemInfo());
        	
        	String body = sb.toString();

        	if (logger.isEnabledFor(Level.INFO))
                logger.info(">> ErrorActionMailer ****  Mailer Config is : " +smtpServer+" : "  +to+" : "+from+" : " +subject
                        +" : " +body);

        	// send the mail
        	send(smtpServer,to,from,subject,body);
        	// also write the mail to a file
        	sendToFile("jmsmail",smtpServer,to,from,subject,body);
        }
        catch (Exception ex)
        {
        	if (logger.isEnabledFor(Level.ERROR))
                logger.error("Failed to send Error Mail : " +ex);
        }
    }

    /**
     * Send mail to specified email address.
     *
     * @param smtpServer
     *            The smtpServer to send mail to.
     * @param to
     *            the email address to send mail to.
     */
    public static void send(String smtpServer, String to, String from, String subject, String body)
    {
        try
        {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpServer);
            
            // Builds a JavaMail session whose only set property is the SMTP host; no authenticator
            // is passed.
            Session session = Session.getDefaultInstance(props, null);

            Message msg = new MimeMessage(session);
         
            msg.setFrom(new InternetAddress(from));
            // Parses to as a comma-separated address list in non-strict mode, so several
            // recipients can be given.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            msg.setSubject(subject);
            msg.setText(body);
            msg.setHeader("EX-Mailer", "BrivelioExHandler");
            msg.setSentDate(new Date());
            Transport.send(msg);
            if (logger.isEnabledFor(Level.INFO))
                logger.info(">> ErrorActionMailer **** Message sent OK.");
        }
        catch (Exception ex)
        {
        	// Errors are only logged here, so performAction still goes on to write the file copy.
        	if (logger.isEnabledFor(Level.ERROR))
                logger.error("Failed to send Error Mail : " +ex);
        }
    }

    /**
     * Writes the mail fields as labelled lines to a new text file under the working directory,
     * never overwriting an existing one.
     */
    public static void sendToFile(String toFile, String smtpServer, String to, String from, String subject, String body){
    	String userDir = System.getProperty("user.dir");
    	PrintStream ps = null;
    	try{
    		String filename = userDir+ File.separator +toFile+".txt";
    		File file = new File(filename);
    		
    		if(!file.exists()){
    			file.createNewFile();
    		}else{
    			// With toFile "jmsmail" and jmsmail.txt present, this tries jmsmail0.txt,
    			// jmsmail1.txt and so on, taking the first name not yet used.
    			int count = 0;
    			while(file.exists()){
    				filename = userDir+ File.separator +toFile+(count++)+".txt";
    				file = new File(filename);
    			}
    			file.createNewFile();

    		}
    		if (logger.isInfoEnabled()){
    			logger.info("Created new file " + file.getAbsolutePath());
    		}
    		ps = new PrintStream(new FileOutputStream(file));
    		ps.println("SMTP SERVER: "+smtpServer);
    		ps.println("MAILTO: "+to);
    		ps.println("MAILFROM: "+from);
    		ps.println("SUBJECT: "+subject);
    		ps.flush();
    		ps.println("BODY: "+body);
    		
    	}catch(IOException ex){
    		// IO failures print a stack trace and are not rethrown.
    		ex.printStackTrace();
    	}finally{
    		// Closes the stream whether or not writing failed.
    		if(ps!=null){
    			ps.flush();
    			ps.close();
    		}
    	}
    	
    	
    	
    }
}
