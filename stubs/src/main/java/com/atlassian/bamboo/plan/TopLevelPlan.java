// Stands in for the host's TopLevelPlan: a plan with its jobs.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.build.Job;
import java.util.ArrayList;
import java.util.List;

public class TopLevelPlan extends Plan {
    private final List<Job> jobs = new ArrayList<>();

    public TopLevelPlan(String key, String name) {
        super(key, name);
    }

    public List<Job> getAllJobs() {
        return jobs;
    }
}
