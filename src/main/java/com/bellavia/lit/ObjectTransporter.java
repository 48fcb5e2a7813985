/*
 * Transports one object-valued field: send skips a null value unless output_null is set, and recv
 * reads one object and passes it to setValue.
 */
package com.bellavia.lit;

public abstract class ObjectTransporter extends FieldTransporter {

  public abstract Object getValue(Object obj);
  public abstract void setValue(Object obj, Object val);

  public void send(TransporterOut out,Object obj) {
    Object val = getValue(obj);
    if (val != null || out.output_null) {
      out.startElement();
      out.putObject(val);
      out.endElement();
    }
  }

  public void recv(TransporterIn in,Object obj) {
    TransporterIn.Result _res = in.newResult();
    Object val = in.getObject(_res);
    setValue(obj,val);
    in.releaseResult(_res);
  }

  public ObjectTransporter(String name) {
    super(name,FieldTransporter.Object << 8);
  }
}
