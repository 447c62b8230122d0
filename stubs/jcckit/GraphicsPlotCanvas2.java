/*
 * Stand-in for JCCKit's jcckit.GraphicsPlotCanvas2, which no registry serves:
 * a PlotCanvas shown in a Swing JPanel, with only the members that
 * SpectrumPlotCanvas and SpectrumPlot call.  The rest of JCCKit (plot,
 * renderer, data) comes from the plantuml artifact.
 */
package jcckit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import jcckit.plot.PlotCanvas;
import jcckit.plot.PlotEvent;
import jcckit.renderer.Graphics2DRenderer;
import jcckit.renderer.Transformation;
import jcckit.util.ConfigParameters;

public class GraphicsPlotCanvas2 extends PlotCanvas {
    private final JPanel panel = new JPanel() {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(foreground);
            new Transformation(getWidth(), getHeight(), getPaper(),
                               getHorizontalAnchor(), getVerticalAnchor()).apply(g2);
            getPlot().getCompletePlot().renderWith(new Graphics2DRenderer().init(g2));
            g2.dispose();
        }
    };
    private final Color foreground;

    public GraphicsPlotCanvas2(ConfigParameters config) {
        super(config);
        //read with Color.decode: the plantuml edition of getColor reads 0x000000 as white
        foreground = Color.decode(config.get("foreground", "0x000000"));
        panel.setBackground(Color.decode(config.get("background", "0xffffff")));
    }

    public JPanel getGraphicsJPanel() {
        return panel;
    }

    public void plotChanged(PlotEvent event) {
        super.plotChanged(event);
        panel.repaint();
    }
}
