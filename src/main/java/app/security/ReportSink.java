package app.security;

/**
 * setValue takes an int, while getValue returns a String.
 */
public interface ReportSink {

  int getCount();

  void setValue(int value);

  void setLabel(String label);

  String getValue();
}
