package app.download

/**
 * The counts of one upload or download batch. Each batch makes its own, so batches that overlap on
 * a shared uploader or downloader keep their own counts.
 */
class BatchCounts {
    var successCount = 0
    var failureCount = 0
}
