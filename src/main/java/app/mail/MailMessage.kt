package app.mail

import java.io.File

/** One mail to send over SMTP: the server and account, the recipients, the subject and the files attached. */
class MailMessage {
    var host: String = ""
    var port: String = "25"
    var from: String = ""
    var password: String = ""
    var to: MutableList<String> = mutableListOf()
    var subject: String = ""
    var content: String = ""
    var attachments: MutableList<File> = mutableListOf()
}
