package com.ti.msp430.USS.Application;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*************************************************************************************************************************************
 * This class is used to parse the described create command setup xml file and assign the values to the command load data
 * 
 * It creates an arraylist of all commands for easy access
 * 
 *************************************************************************************************************************************/
public class CommandSetup {
	
	/**
	 * Holds one definition per <cmd> element, in document order.
	 */
	protected final ArrayList<CommandDefinition> cmdDefinitions;
	private static final String MICRO_SYMBOL = "\u03BC";
	
	public CommandSetup(Application app){
		
		cmdDefinitions = new ArrayList<CommandDefinition>();
		// try-with-resources below closes this stream after parsing, whether parsing succeeds or
		// fails.
		InputStream stream = app.getDeviceStream("cmd_setup.xml");
		
		try (stream) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);
			NodeList nList = doc.getElementsByTagName("cmd"); //Retrieve all possible commands
			String textContent, nodeName;
			
			for(int i = 0; i < nList.getLength(); i++){
				NodeList properties = nList.item(i).getChildNodes(); //Get fields within a single command
				CommandDefinition cmdDef = new CommandDefinition(); //Create a new command definition from the command
				
				// Only element children become fields; whitespace text nodes between elements are
				// skipped.
				for(int j = 0; j < properties.getLength(); j++){
					if(properties.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) properties.item(j); //Convert the nodelist element to this element for easier parsing
						
						textContent = element.getTextContent(); //Get the text context of the element
						
						// Only the first standalone word "us" is replaced; "bus" does not match
						// because of the word boundaries.
						Matcher usec = Pattern.compile("\\bus\\b").matcher(textContent); //Check if the context is with in us and replace
						int usecIndex = usec.find() ? usec.start() : -1;
						if(usecIndex != -1){
							// Replaces just the "u" and keeps the "s", so "Gap (us)" becomes "Gap
							// (μs)".
							textContent = textContent.substring(0, usecIndex) + MICRO_SYMBOL + textContent.substring(usecIndex + 1);
						}
		        		
		        		nodeName = element.getNodeName(); //Get the nodename of the element to determine which textContent to assign to the command
		        		assignField(nodeName, textContent, cmdDef); //Assign the values to the definition
					}
				}
				// Added even if none of its fields matched a known name, so unset fields keep
				// their defaults.
				cmdDefinitions.add(cmdDef);
			}

		}
		catch(Exception e){
			// Any failure (unreadable stream, malformed XML, bad number) stops loading; commands
			// completed before it stay in the list.
			System.err.println("Unable to load device configuration xml");
			Application.showMessage("XML Parsing Error", "Unable to load device configuration xml");
		}
	}
	
	/**
	 * Unknown field names are ignored. Values are not trimmed, so surrounding whitespace makes the
	 * number parsers throw, which ends loading in the constructor.
	 */
	public void assignField(String fieldName, String value, CommandDefinition cmdDef){
		switch(fieldName){
			// The id is hexadecimal, so "9B" gives 155.
			case "id": cmdDef.cmdID = Integer.parseInt(value, 16); break;
			case "waterLabel": cmdDef.waterLabel = value; break;
			case "gasLabel": cmdDef.gasLabel = value; break;
			// Only the exact lowercase text "true" enables; "True" or "1" gives false.
			case "waterEnabled": cmdDef.waterEnabled = value.equals("true") ? true : false; break;
			case "gasEnabled": cmdDef.gasEnabled = value.equals("true") ? true : false; break;
			case "gasMin": cmdDef.gasMin = Long.parseLong(value); break;
			case "gasMax": cmdDef.gasMax = Long.parseLong(value); break;
			case "gasDefault": cmdDef.gasDefault = Float.parseFloat(value); break;
			case "waterMin": cmdDef.waterMin = Long.parseLong(value); break;
			case "waterMax": cmdDef.waterMax = Long.parseLong(value); break;
			case "waterDefault": cmdDef.waterDefault = Float.parseFloat(value); break;
			case "waterHoverText": cmdDef.waterHoverText = value; break;
			case "gasHoverText": cmdDef.gasHoverText = value; break;
			case "spinnerInterval": cmdDef.spinnerInterval = Integer.parseInt(value); break;
		}
	}
}
