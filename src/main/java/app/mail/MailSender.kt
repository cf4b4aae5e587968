/*
 * Turns a MailMessage into a MIME message, sends it on a new thread, then reports the result on
 * the main thread. build sets up a fresh JavaMail session for each send, authenticating with the
 * from address and password, and puts the text part first with each attachment after it. One
 * shared instance serves all callers, and it keeps no state between sends.
 */
package app.mail

import android.os.Handler
import android.os.Looper
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/** Sends a [MailMessage] over SMTP (JavaMail) on a background thread; port 465 means SMTP over SSL. */
class MailSender private constructor() {

    interface MailSendListener {
        fun onSuccess()
        fun onFailure(e: Exception)
    }

    fun send(message: MailMessage, listener: MailSendListener) {
        // Each call starts its own thread, so sends do not queue or wait for one another.
        Thread {
            // Any Exception from building or sending becomes error and is passed to onFailure.
            val error = try {
                Transport.send(build(message))
                null
            } catch (e: Exception) {
                e
            }
            Handler(Looper.getMainLooper()).post {
                if (error == null) listener.onSuccess() else listener.onFailure(error)
            }
        }.start()
    }

    private fun build(message: MailMessage): MimeMessage {
        val props = Properties().apply {
            put("mail.smtp.host", message.host)
            put("mail.smtp.port", message.port)
            put("mail.smtp.auth", "true")
            // Only "465" turns on SSL; any other port, the default "25" included, talks plain
            // SMTP.
            if (message.port == "465") put("mail.smtp.ssl.enable", "true")
        }
        val session = Session.getInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(message.from, message.password)
        })
        val body = MimeMultipart()
        body.addBodyPart(MimeBodyPart().apply { setText(message.content, "UTF-8") })
        message.attachments.forEach { file ->
            body.addBodyPart(MimeBodyPart().apply {
                dataHandler = DataHandler(FileDataSource(file))
                // The recipient sees the attachment under the local file's name.
                fileName = file.name
            })
        }
        return MimeMessage(session).apply {
            setFrom(InternetAddress(message.from))
            message.to.forEach { addRecipient(Message.RecipientType.TO, InternetAddress(it)) }
            setSubject(message.subject, "UTF-8")
            setContent(body)
        }
    }

    companion object {
        private val instance = MailSender()

        @JvmStatic
        fun getInstance(): MailSender = instance
    }
}
