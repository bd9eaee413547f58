package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.USS.Application.Application;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Feature Manager is a class which handles saved configurations
 * and returns the architecture stored in the xml as an ArrayList
 *
 */
public class FeatureManager
{
	/**
	 * Only the first deviceList element is read. The text of its direct "dev" children is returned
	 * in document order.
	 */
	public static ArrayList<String> parseDevices(InputStream con)
	{
		ArrayList<String> devList = new ArrayList<String>();
		Document myDoc;

		try
		{
			// If the parser does not support one of these features, setFeature throws. That is
			// reported as a parse error and an empty list is returned.
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fac.setExpandEntityReferences(false);
			DocumentBuilder b = fac.newDocumentBuilder();
			myDoc = b.parse(con);

			NodeList list = myDoc.getElementsByTagName("deviceList");
			if(list.item(0) != null) 
			{
				NodeList list2 = list.item(0).getChildNodes();
				for (int i=0; i<list2.getLength(); ++i) 
				{
					Node n = list2.item(i);
					String name = n.getNodeName();
					// getTextContent joins the text of all descendants, not only the direct text.
					String value = n.getTextContent();

					if(name.equals("dev"))
					{
						devList.add(value);
					}
				}
			}
		}
		catch (Exception e )
		{
			System.err.println( "Unable to parse given saved configuration XML" );
			Application.showMessage("XML Parsing Error", "Unable to parse given configuration");
		}
		return devList;
	}

	/**
	 * Each direct "board" child of the first boardList becomes one BoardMeta.
	 */
	public static ArrayList<BoardMeta> parseBoards(InputStream con)
	{
		ArrayList<BoardMeta> boardList = new ArrayList<BoardMeta>();
		Document myDoc;
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fac.setExpandEntityReferences(false);
			DocumentBuilder b = fac.newDocumentBuilder();
			myDoc = b.parse(con);
	
			NodeList list = myDoc.getElementsByTagName("boardList");
	
			if(list.item(0) != null) 
			{
				NodeList boards = list.item(0).getChildNodes();
	
				for (int j=0; j<boards.getLength(); j++) 
				{
					Node boardNode = boards.item(j);
					if (boardNode.getNodeName().equals("board")) 
					{
						NodeList list2 = boardNode.getChildNodes();
						BoardMeta circuitBoard = new BoardMeta();
	
						for (int i=0; i<list2.getLength(); ++i) 
						{
							Node n = list2.item(i);
							String name = n.getNodeName();
							String value = n.getTextContent();
	
							// Nodes with other names, such as whitespace text nodes, are ignored
	
							if( name.equals( "name" )) 
							{
								circuitBoard.setBoardName(value);
							} 
							else if( name.equals( "device" )) 
							{
								circuitBoard.setDeviceName(value);
							} 
							else if( name.equals( "mode" ))
							{
								circuitBoard.setMode(value);
							}
						}
	
						boardList.add(circuitBoard);
					}
				}
			}
		}
		catch (Exception e )
		{
			System.err.println( "Unable to parse given saved configuration XML" );
			Application.showMessage("XML Parsing Error", "Unable to parse given configuration");
		}
		return boardList;
	}
}
