/*
 * Checks a labeled text field and a labeled radio-with-text field once they are built and packed
 * in a frame on the event dispatch thread. The Runnable copies each observed value into an array,
 * and the test asserts on that array after invokeAndWait returns and the frame is disposed.
 */
package com.belsatro.util.swing.formular;

import static org.junit.Assert.*;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FormularFieldTest
{
    @Test
    public void fieldsLayOutLabelAndDescriptionAndKeepRadioAndText() throws Exception
    {
        // One slot for each observed value: the text read back, a layout summary, and three
        // radio-and-text round trips.
        final String[] out = new String[5];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                LabeledFormularField field = new LabeledFormularField("Name", "what to enter");
                LabeledRadioTextFormularField radio = new LabeledRadioTextFormularField("Flag", "with text");
                JFrame frame = new JFrame();
                frame.getContentPane().setLayout(new FlowLayout());
                frame.getContentPane().add(field);
                frame.getContentPane().add(radio);
                // pack lays out the children, so the label, input and description positions
                // compared below are real coordinates rather than unlaid-out zeros.
                frame.pack();
                field.setText("value");
                out[0] = field.getText();
                // label left of the input field, description below it
                out[1] = (field.getLabel().getX() < field.getInputField().getX()) + " "
                        + (field.getDescriptionLabel().getY() > field.getInputField().getY()) + " "
                        + field.getDescriptionLabel().getText();

                // The value is a comma-separated flag followed by the remaining text; the expected
                // "TRUE,abc,def" shows lower-case "true" is read as set and written back upper
                // case.
                radio.setRadioAndText("true,abc,def");
                out[2] = radio.getRadioAndText();
                // Replacing "TRUE" with "false" feeds a lower-case flag back in; the expected
                // "FALSE,abc,def" shows the flag is cleared and the text after it is kept.
                radio.setRadioAndText(radio.getRadioAndText().replace("TRUE", "false"));
                out[3] = radio.getRadioAndText();
                // A null value is expected to read back as "FALSE,", a cleared flag with empty
                // text.
                radio.setRadioAndText(null);
                out[4] = radio.getRadioAndText();
                frame.dispose();
            }
        });
        assertEquals("value", out[0]);
        assertEquals("true true what to enter", out[1]);
        assertEquals("TRUE,abc,def", out[2]);
        assertEquals("FALSE,abc,def", out[3]);
        assertEquals("FALSE,", out[4]);
    }
}
