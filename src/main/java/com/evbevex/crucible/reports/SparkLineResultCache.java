package com.evbevex.crucible.reports;

import com.evbevex.crucible.actions.chart.SparkLineCalculator;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.model.managers.LogRecordProcessor;
import com.evbevex.crucible.model.managers.ReviewManager;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Keeps the spark line figures of projects, one per kind of calculator, project and period, so the
 * dashboard and its images work them out once. Several calculators can be worked out in one pass
 * over the state changes.
 */
@Component("sparklineResultCache")
public class SparkLineResultCache {
    /**
     * Most recently used entries stay; reading an entry counts as use.
     */
    private static final int MAX_ENTRIES = 200;
    private static final int WIDTH = 100;
    private static final int HEIGHT = 25;

    /**
     * Access order plus removeEldestEntry makes this a least recently used cache of at most
     * MAX_ENTRIES results. Only single calls are synchronized.
     */
    private final Map<String, Result> results = Collections.synchronizedMap(new LinkedHashMap<String, Result>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, Result> eldest) {
            return size() > MAX_ENTRIES;
        }
    });

    /**
     * The figure of one calculator, and its spark line.
     */
    public static class Result {
        private final double summary;
        private final BufferedImage chart;

        Result(double summary, BufferedImage chart) {
            this.summary = summary;
            this.chart = chart;
        }

        public double getSummary() {
            return summary;
        }

        public BufferedImage getChart() {
            return chart;
        }
    }

    /**
     * Keyed by calculator class, so two calculators of one class share an entry. from and to must
     * not be null.
     */
    private static String key(Project project, Date from, Date to, SparkLineCalculator calculator) {
        return calculator.getClass().getName() + ":" + project.getId() + ":" + from.getTime() + ":" + to.getTime();
    }

    public boolean contains(Project project, Date from, Date to, SparkLineCalculator calculator) {
        return results.containsKey(key(project, from, to, calculator));
    }

    public void precalculate(Project project, Date from, Date to, final List<? extends SparkLineCalculator> calculators) {
        // One pass over the state changes feeds every calculator. Each getLogRecordProcessor call
        // must return the same processor, since its figures are read after the pass.
        ReviewManager.processLogRecords(from, to, project, new LogRecordProcessor() {
            public void handle(StateChangeLog log) {
                for (SparkLineCalculator c : calculators) {
                    c.getLogRecordProcessor().handle(log);
                }
            }

            public void afterFinalRecord() {
                for (SparkLineCalculator c : calculators) {
                    c.getLogRecordProcessor().afterFinalRecord();
                }
            }

            // This combined processor keeps no figures of its own; each calculator's processor
            // holds them.
            public double[] getData() {
                return null;
            }

            public double getSummary() {
                return 0;
            }

            public boolean calculationsComplete() {
                return true;
            }
        });
        // Runs after processLogRecords returns, once afterFinalRecord has reached every
        // calculator.
        for (SparkLineCalculator c : calculators) {
            LogRecordProcessor p = c.getLogRecordProcessor();
            BufferedImage chart = c.getSparkLineCreator().create(p.getData()).createBufferedImage(WIDTH, HEIGHT);
            // Just added, so this entry is never the one evicted by this put.
            results.put(key(project, from, to, c), new Result(p.getSummary(), chart));
        }
    }

    public Result get(Project project, Date from, Date to, SparkLineCalculator calculator) {
        String key = key(project, from, to, calculator);
        // Two threads missing at once may both calculate; the later put replaces the earlier equal
        // result.
        Result result = results.get(key);
        if (result == null) {
            // Calculates only this calculator; use precalculate to fill several in one pass.
            precalculate(project, from, to, Collections.singletonList(calculator));
            result = results.get(key);
        }
        return result;
    }
}
