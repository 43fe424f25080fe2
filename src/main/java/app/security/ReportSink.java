package app.security;

/**
 * Accessors of the app insight cache record, StoredRecord.
 */
public interface ReportSink {

  int getId();

  void setId(int value);

  void setAppInsightResultJson(String appInsightResultJson);

  String getAppInsightResultJson();
}
