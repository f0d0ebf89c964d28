/*
 * Reads database connection settings from an XML properties file, then opens and closes one JDBC
 * connection to report whether it works. main records the lower-cased OS name before calling
 * readPropertiesFile, which fills the static fields and then calls connectToDB. connectToDB reads
 * myDriver and myOperatingSystem, so both must be set before it runs. On Windows the result
 * appears in a dialog; otherwise it is printed to the console.
 */
package connectiontest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Connectiontest {

  /**
   * Relative path, so it resolves against the process's working directory.
   */
  public static File propertiesFile = new File("CertMgmtJ.properties");
  public static String myDriver;
  public static String myConnection;
  public static String myUserID;
  public static String myPassword;
  public static String myDBType;
  public static String myOperatingSystem;

  public static void main(String[] args) {
    
    try {
      // Identifying Operating System
      myOperatingSystem = System.getProperty("os.name").toLowerCase();
      // Read XML Properties File for DB Parameters
      readPropertiesFile();
    } catch(Exception e) {
      System.err.println("Error getting operating system: "+e.getMessage());
    } 
  }

  public static void readPropertiesFile() {

    // Holds the step in progress so the catch block can say where reading stopped.
    String strMessage = "";

    if(propertiesFile.exists()) {
      try {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities and DTDs out of the parse
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(propertiesFile);
        // optional, but recommended
        doc.getDocumentElement().normalize();
        strMessage = "Finding node ConnectionInfo";
        NodeList nList = doc.getElementsByTagName("ConnectionInfo");
        // Each ConnectionInfo element overwrites the same static fields, so the last one wins.
        // With none, the fields keep their previous values and connectToDB is still called.
        for (int temp = 0; temp < nList.getLength(); temp++) {
          strMessage = "Reading node list";
          Node nNode = nList.item(temp);
          if (nNode.getNodeType() == Node.ELEMENT_NODE) {
            Element eElement = (Element) nNode;
                        
            // Reading Values from XML
            strMessage = "Reading Driver Element";
            myDriver=getTagValue("Driver",eElement);
            strMessage = "Reading Connection Element";
            myConnection=getTagValue("Connection",eElement);
            strMessage = "Reading DBType Element";
            myDBType=getTagValue("DBType",eElement);
            strMessage = "Reading UserID Element";
            myUserID=getTagValue("UserID",eElement);
            strMessage = "Reading Password Element";
            // The stored password is whatever Decrypter.decrypt returns for the element's text,
            // and that value is what reaches the driver.
            myPassword=Decrypter.decrypt(getTagValue("Password",eElement));
          }
        }
        // Test the connection with the parameters read
        connectToDB(myConnection,myUserID,myPassword);
      } catch (Exception e) {
        System.err.println("Read property error: "+strMessage+": "+
                           e.getMessage());
      }
    } else {
      System.err.println("Property File does not exist.");
    }
  }
  public static void connectToDB(String strDBConnection, String strUser, 
                                 String strPassword){
    
    try
    {
      // Load driver
      Class.forName( myDriver );

      // DB Get a connection
      Connection con = DriverManager.getConnection(strDBConnection, strUser, strPassword );
      // Relies on main having set myOperatingSystem. A lower-cased name such as "windows 10"
      // selects the dialog.
      if (myOperatingSystem.contains("windows")) { 
        connectionTestResultsBox("Succeeded!","Succeeded");
      } else {
        System.out.println("Connection succeeded!");
      }

      // Close errors are ignored because the connection has already been shown to work.
      try { con.close(); } catch(Exception e){};

    } catch (ClassNotFoundException | SQLException e)
    {
      if (myOperatingSystem.contains("windows")) {
        connectionTestResultsBox("Failed! \n"+e.getMessage(),"Failed");
      } else {
        System.err.println("Connection failed: \n"+e.getMessage());
      } 
    }
  }
  
  public static String getTagValue(String sTag, Element eElement) {
    // Takes the first matching descendant and its first child, expected to be the text node. A
    // missing tag or an empty element makes item(0) null and throws NullPointerException, which
    // readPropertiesFile reports along with its current step.
    NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
    Node nValue = nlList.item(0);
    return nValue.getNodeValue();
  }
  
  /**
   * Only the exact status "Succeeded" gets the information icon; any other status gets the error
   * icon.
   */
  public static void connectionTestResultsBox(String connStatus, String strStatus){
    if ("Succeeded".equals(strStatus)) {
        //Icon = Information
        JOptionPane.showMessageDialog(null, "Connection Test: "+connStatus, "Connection Test", JOptionPane.INFORMATION_MESSAGE);	
    } else {
        //Icon = Error
        JOptionPane.showMessageDialog(null, "Connection Test: "+connStatus, "Connection Test", JOptionPane.ERROR_MESSAGE);
    }
  }

}
