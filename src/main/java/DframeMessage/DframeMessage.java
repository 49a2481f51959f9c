package DframeMessage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A request to one device: the columns to get, each asked with the message's instance index, and
 * the value that the device returned for each column.
 */
public class DframeMessage {

  private long id;
  private int type;
  private String table;
  private int index;
  private String IP = null;
  private Vector getCols = new Vector(2);
  private Hashtable values = new Hashtable();

  public DframeMessage(long id, int type, String table, int index){
    this.id = id;
    this.type = type;
    this.table = table;
    this.index = index;
  }

  public void setIP(String IP){
    this.IP = IP;
  }

  public String getIP(){
    return IP;
  }

  public void addGetCol(String col){
    getCols.addElement(col);
  }

  public Vector getGetCols(){
    return getCols;
  }

  public int getIndex(){
    return index;
  }

  public void setValue(String col, String value){
    values.put(col, value);
  }

  public String getValue(String col){
    return (String)values.get(col);
  }
}
