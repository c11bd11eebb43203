/* Stand-in for the achartengine class renderer.XYSeriesRenderer (point and line settings do not apply to bars). */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private static final long serialVersionUID = 1L;

	public void setFillPoints(boolean fill) {
	}

	public void setLineWidth(float lineWidth) {
	}
}
