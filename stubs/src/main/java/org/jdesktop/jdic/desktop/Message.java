/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A mail to be composed in the mail client: recipients, subject, body and attachment files.
 */
public class Message {

  private List toAddrs;

  private String subject;

  private String body;

  private List attachments;

  public Message() {
    super();
  }

  public void setToAddrs(List toAddrs) {
    this.toAddrs = toAddrs;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setBody(String body) {
    this.body = body;
  }

  /**
   * Sets the attachments, given as file paths.
   * 
   * @throws IOException if an attachment is not a readable file.
   */
  public void setAttachments(List attachments) throws IOException {
    if (attachments != null) {
      for (Object path : attachments) {
        File file = new File(String.valueOf(path));
        if (!file.isFile() || !file.canRead())
          throw new IOException("Attachment " + path + " does not exist or cannot be read.");
      }
    }
    this.attachments = attachments;
  }

  /**
   * Returns the mail as a mail client shows it: header lines, a blank line and the body.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("To: ").append(toAddrs == null ? "" : String.join(", ", toAddrs)).append('\n');
    sb.append("Subject: ").append(subject == null ? "" : subject).append('\n');
    if (attachments != null) {
      for (Object path : attachments)
        sb.append("Attachment: ").append(path).append('\n');
    }
    sb.append('\n').append(body == null ? "" : body);
    return sb.toString();
  }
}
