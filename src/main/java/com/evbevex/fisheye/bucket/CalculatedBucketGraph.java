package com.evbevex.fisheye.bucket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartRenderingInfo;

public abstract class CalculatedBucketGraph  {

    /**
     * SimpleDateFormat is not thread-safe; each instance has its own formatter.
     */
    private SimpleDateFormat tooltipDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private List<String> rcTooltips = new ArrayList<String>();
	private ChartRenderingInfo chartRenderingInfo;
    /**
     * Maps internal placeholder keys to display labels. Any other label passes through unchanged.
     */
    private static final Map<String, String> labelMap = new HashMap<String, String>();

    static {
        labelMap.put("__NO_EXTENSION__", "None") ;
        labelMap.put("__NO_AUTHOR__", "No author") ;
    }

    public void addRevcountTooltip(Period period, int value, String branch) {
        rcTooltips.add(value + " - " + period.getStringTT(tooltipDateFormat) + " " + branch);
    }

	public ChartRenderingInfo getChartRenderingInfo() {
		return chartRenderingInfo;
	}

	public void setChartRenderingInfo(ChartRenderingInfo chartRenderingInfo) {
		this.chartRenderingInfo = chartRenderingInfo;
	}

    public List getRevcountTooltips() {
        return rcTooltips;
    }

    public abstract String[] getLegendItems();

    public abstract boolean noGraphData();

    /**
     * Returns either the specified label, or a nicer label
     * @param label
     * @return  If the specified label is found in the private label list, then returns an entry from the internal label map. Otherwise,
     * returns the original label
     */
    protected String formatLabel(String label) {
        return labelMap.containsKey(label) ? labelMap.get(label) : label;
    }
}
