/*
 * Keeps a two-thumb range on top of the standard slider model: the lower thumb is the model value
 * and the upper one is value plus extent, so moving either thumb only rewrites value and extent. A
 * custom look-and-feel delegate places the second thumb beside the first, paints both thumbs and
 * the band between them, and sends each mouse press to one thumb, whose setter clamps the move.
 */
package media;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A horizontal slider from 0 to 100 with two thumbs: the lower one is the slider's value, the upper one is
 * value + extent. Dragging moves the thumb nearer to the mouse; the change listeners hear both thumbs.
 */
@SuppressWarnings("serial")
public class RangeSlider extends JSlider {

	public RangeSlider() {
		super(0, 100, 0);
	}

	@Override
	public void updateUI() {
		setUI(new RangeSliderUI(this));
		updateLabelUIs();
	}

	// The lower thumb cannot pass the upper one
	@Override
	public void setValue(int value) {
		int upper = getUpperValue();
		// Example: with upper 70, setValue(90) gives value 70 and extent 0; the upper end stays
		// put because extent is recomputed from it.
		value = Math.max(getMinimum(), Math.min(value, upper));
		getModel().setRangeProperties(value, upper - value, getMinimum(), getMaximum(), getValueIsAdjusting());
	}

	public int getUpperValue() {
		return getValue() + getExtent();
	}

	// The upper thumb cannot pass the lower one
	public void setUpperValue(int value) {
		int lower = getValue();
		// Example: with lower 20, setUpperValue(120) is clamped to 100, so extent becomes 80.
		setExtent(Math.max(lower, Math.min(value, getMaximum())) - lower);
	}

	private static class RangeSliderUI extends BasicSliderUI {

		private Rectangle upperThumbRect = new Rectangle();
		private boolean upperThumbDragged;

		RangeSliderUI(RangeSlider slider) {
			super(slider);
		}

		private RangeSlider rangeSlider() {
			return (RangeSlider) slider;
		}

		@Override
		protected void calculateThumbLocation() {
			super.calculateThumbLocation();
			upperThumbRect.setSize(thumbRect.width, thumbRect.height);
			upperThumbRect.setLocation(xPositionForValue(rangeSlider().getUpperValue()) - thumbRect.width / 2, thumbRect.y);
		}

		@Override
		public void paintThumb(Graphics g) {
			super.paintThumb(g);
			Rectangle lowerThumbRect = new Rectangle(thumbRect);
			// The base painter only draws at thumbRect, so it is pointed at the upper rectangle
			// and then restored, because later hit tests and track painting read thumbRect.
			thumbRect.setBounds(upperThumbRect);
			super.paintThumb(g);
			thumbRect.setBounds(lowerThumbRect);
		}

		@Override
		public void paintTrack(Graphics g) {
			super.paintTrack(g);
			// the selected range between the thumbs
			g.setColor(slider.isEnabled() ? getHighlightColor() : getShadowColor());
			int y = trackRect.y + trackRect.height / 2 - 1;
			g.fillRect(thumbRect.x + thumbRect.width / 2, y, upperThumbRect.x - thumbRect.x, 3);
		}

		@Override
		protected TrackListener createTrackListener(JSlider slider) {
			return new TrackListener() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (!slider.isEnabled()) return;
					calculateThumbLocation();
					// Ties go to the lower thumb; when both thumbs sit at the minimum the upper
					// one is taken, since the lower one could not move there.
					upperThumbDragged = Math.abs(e.getX() - upperThumbRect.getCenterX()) < Math.abs(e.getX() - thumbRect.getCenterX())
							|| (rangeSlider().getUpperValue() == slider.getMinimum());
					slider.setValueIsAdjusting(true);
					// Moves the chosen thumb straight to the press point.
					mouseDragged(e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (!slider.isEnabled()) return;
					int value = valueForXPosition(e.getX());
					if (upperThumbDragged)
						rangeSlider().setUpperValue(value);
					else
						rangeSlider().setValue(value);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					slider.setValueIsAdjusting(false);
					slider.repaint();
				}
			};
		}
	}
}
