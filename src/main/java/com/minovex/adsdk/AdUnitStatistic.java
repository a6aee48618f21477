package com.minovex.adsdk;

/**
 * Per-unit counters, written directly through public fields. resetStatistic clears the counts but
 * not the max and min cost, date or position.
 */
class AdUnitStatistic {
    public long request_statistic;//请求数

    public long fill_statistic;//填充数

    public long no_fill_statistic;//未填充数

    public long cost_seconds_statistic;//总耗时

    public long show_statistic;//展示出来次数

    public long true_show_statistic;//回调展示成功次数

    public long click_statistic;//点击数

    public String summary_date_statistic = "";//统计日期

    public String position_statistic = "";//填充在了第几个

    public long total_cost_seconds_statistic;//每一条请求耗时 累计加

    public long max_cost_seconds_statistic;//单笔最慢耗时

    public long min_cost_seconds_statistic;//单笔最快耗时

    public long load_success_counts_statistic;//填充成功的笔数
}
