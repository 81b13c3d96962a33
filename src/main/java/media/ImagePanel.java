/*
 * Shows a BufferedImage in a Swing panel, stretched to the panel's width and height when painted.
 * Images arrive through setImage, either directly or read from a file by showImageFile. With no
 * image, a transparent image of the panel's size is created and an optional red message is centred
 * on it. The field is swapped on the event dispatch thread before a repaint, so getters may still
 * return the previous image until that task runs.
 */
package media;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class ImagePanel extends GraphicsPanel {
    
    protected BufferedImage bufferedImage;
    
    String emptyMessage;
    
    public ImagePanel(final BufferedImage image, final String emptyImageMessage, final int initialWidth, final int initialHeight, final boolean opaque, final Component refComponent) {
        super(initialWidth, initialHeight, opaque, refComponent);
        setImage(image, emptyImageMessage);
    }

    public BufferedImage getImage() {
        return bufferedImage;
    }
    
    public void setImage(final BufferedImage newImage, final String emptyImageMessage) {
        emptyMessage = emptyImageMessage;
        // The swap is queued on the event thread, so this call returns before the image changes.
        SwingUtilities.invokeLater(() -> {
            if (newImage == null) {
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                if (emptyImageMessage != null)
                    writeEmptyImageMessage(bufferedImage, emptyImageMessage);
            } else
                bufferedImage = newImage;
            repaint();
        });
    }
    
    public void showImageFile(final String pathname, final String emptyImageMessage) {
        if (pathname == null)
            setImage(null, emptyImageMessage);
        else try {
            // ImageIO.read returns null when no reader fits the file, which lands in setImage's
            // empty branch with this message.
            setImage(ImageIO.read(new File(pathname)), "No adequate file reader");
        } catch (IOException e) {
            setImage(null, "Error while reading file");
        }
    }
    
    public int getSourceImageWidth() {
        return bufferedImage == null ? 0 : bufferedImage.getWidth();
    }
    
    public int getSourceImageHeight() {
        return bufferedImage == null ? 0 : bufferedImage.getHeight();
    }
    
    protected void writeEmptyImageMessage(BufferedImage image, final String message) {
        drawCenteredText(image, message, Color.RED, true, true, 18);
    }
    
    protected void drawCenteredText(BufferedImage image, final String text, final Color color, final boolean bold, final boolean italic, final int fontSize) {
        // Both flags give BOLD|ITALIC and neither gives PLAIN.
        final int style = (!bold && ! italic) ? Font.PLAIN : (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
        Graphics g = image.getGraphics();
        g.setColor(color);
        // Keeps the image's default font name but applies the requested style and a size scaled
        // through getRealFontSize.
        g.setFont(new Font(image.getGraphics().getFont().getFontName(), style, AbstractGui.getRealFontSize(fontSize)));
        FontMetrics fm = g.getFontMetrics();
        // The baseline is the ascent plus half the leftover height; for height 100, ascent 14 and
        // descent 4 it is 14 + 41 = 55.
        g.drawString(text,
                (image.getWidth() - fm.stringWidth(text)) / 2,
                fm.getAscent() + (image.getHeight() - (fm.getAscent() + fm.getDescent())) / 2);
        g.dispose();
    }
    
    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // The whole source image is mapped onto the panel area, so any aspect-ratio difference
        // distorts it.
        if (bufferedImage != null)
            g.drawImage(bufferedImage,
                    0, 0, width, height,
                    0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);
    }
    
}
