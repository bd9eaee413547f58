package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*************************************************************************************************************************************
 * The configuration manager is used to parse values from xml documents and save configurations to xml documents
 * 
 * It converts a name tag to a command ID and vice versa
 * 
 * It will parse a configuration document and create arraylists of each command ID and value to be set
 * 
 * It will then save the values of current command settings to the given file path
 * 
 *************************************************************************************************************************************/

public class ConfigManager {
	
	/**************************************************************************************************************************
	 * Converts configuration names to command codes which the device understands
  	 *************************************************************************************************************************/
	public static int cmdIDFromTag(String tag) {
		// Every branch below assigns, so -1 is never returned.
		int cmdCode = -1;
		
		// Several tags share one code: f1Freq, f2Freq and f1f2 all give 0x9B, both gap spellings
		// give 0x80, and lph_gpm and lpm_gph both give 0x95. userSelection gives 0x00, which
		// callers skip. Unknown tags give 0xFFFF.
		switch(tag){
			case "device": cmdCode = 0xA2; break;
			case "board": cmdCode = 0xA3; break;
			case "userSelection": cmdCode = 0x00; break; //Not a real command
			case "target": cmdCode = 0x99; break;
			case "f1Freq": cmdCode = 0x9B; break;
			case "f2Freq": cmdCode = 0x9B; break;
			case "f1f2": cmdCode = 0x9B; break;
			case "patternSeq": cmdCode = 0x9C; break;
			case "gapBetweenPulseAndCaputre": cmdCode = 0x80; break;
			case "gapBetweenPulseAndCapture": cmdCode = 0x80; break;
			case "numberOfPulses": cmdCode = 0x81; break;
			case "gapBetweenUpsAndDns": cmdCode = 0x82; break;
			case "gapBetweenDnsAndUps": cmdCode = 0x83; break;
			case "gainControl": cmdCode = 0x84; break;
			case "areaConstant": cmdCode = 0x85; break;
			case "xt2Freq": cmdCode = 0x86; break;
			case "adcSampling": cmdCode = 0x87; break;
			case "sigSamplingFreq": cmdCode = 0x88; break;
			case "adcSamplePulse": cmdCode = 0x89; break;
			case "deltaTOFOffset": cmdCode = 0x8A; break;
			case "absTOFAdditionDelay": cmdCode = 0x8B; break;
			case "captureDuration": cmdCode = 0x8C; break;
			case "param1": cmdCode = 0x8D; break;
			case "param2": cmdCode = 0x8E; break;
		    case "param3": cmdCode = 0x8F; break;
		    case "param4": cmdCode = 0x90; break;
		    case "param5": cmdCode = 0x9E; break;
		    case "param6": cmdCode = 0x9F; break;
		    case "param7": cmdCode = 0x91; break;
		    case "param8": cmdCode = 0x92; break;
		    case "param9": cmdCode = 0x93; break;
		    case "param10": cmdCode = 0x94; break;
            case "intrplCorrTableSize": cmdCode = 0xA1; break;
		    case "lph_gpm": cmdCode = 0x95; break;
		    case "lpm_gph": cmdCode = 0x95; break;
		    default: cmdCode = 0xFFFF; break;
		    
		}
		
		return cmdCode;
	}
	
	/**************************************************************************************************************************
	 * Converts a command code back to a meaningful name tag
  	 *************************************************************************************************************************/
	public static String getTagFromCmdID(int cmdCode){
		// This is not an exact inverse of cmdIDFromTag: shared codes return one name only (0x9B
		// gives "f1f2", 0x95 gives "lph_gpm"), and 0x00 gives "Unknown Command".
		String tag = "";
		
		switch(cmdCode){
			case 0xA2: tag = "device"; break;
			case 0xA3: tag = "board"; break;
			case 0x99: tag = "target"; break;
			case 0x9B: tag = "f1f2"; break;
			case 0x9C: tag = "patternSeq"; break;
			case 0x80: tag = "gapBetweenPulseAndCapture"; break;
			case 0x81: tag = "numberOfPulses"; break;
			case 0x82: tag = "gapBetweenUpsAndDns"; break;
			case 0x83: tag = "gapBetweenDnsAndUps"; break;
			case 0x84: tag = "gainControl"; break;
			case 0x85: tag = "areaConstant"; break;
			case 0x86: tag = "xt2Freq"; break;
			case 0x87: tag = "adcSampling"; break;
			case 0x88: tag = "sigSamplingFreq"; break;
			case 0x89: tag = "adcSamplePulse"; break;
			case 0x8A: tag = "deltaTOFOffset"; break;
			case 0x8B: tag = "absTOFAdditionDelay"; break;
			case 0x8C: tag = "captureDuration"; break;
			case 0x8D: tag = "param1"; break;
			case 0x8E: tag = "param2"; break;
			case 0x8F: tag = "param3"; break;
			case 0x90: tag = "param4"; break;
			case 0x91: tag = "param7"; break;
			case 0x92: tag = "param8"; break;
			case 0x93: tag = "param9"; break;
			case 0x94: tag = "param10"; break;
			case 0x9E: tag = "param5"; break;
			case 0x9F: tag = "param6"; break;
			case 0xA0: tag = "advCalibrationTable"; break;
			case 0xA1: tag = "intrplCorrTableSize"; break;
		    case 0x95: tag = "lph_gpm"; break;
			case 0xFFFF: tag = "Unknown Command"; break;
			default: tag = "Unknown Command"; break;
			
		}
		return tag;
	}
	
	/**
	 * Returns two parallel lists: [0] holds command codes and [1] holds their text values at the
	 * same index. If parsing fails part way, whatever was collected so far is still returned.
	 */
	public static ArrayList[] parseDocument(File xmlFile){
		
		ArrayList[] parsedItems = new ArrayList[2];
		ArrayList<Integer> cmd_codes = new ArrayList<Integer>();
		ArrayList<String> values = new ArrayList<String>();
		parsedItems[0] = cmd_codes;
		parsedItems[1] = values;
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities or DTDs from the given file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFile);
			
			NodeList nList = doc.getElementsByTagName("settings"); //Get the logging settings
			
			NodeList settings;
			
			// The settings section is optional. Its values take effect at once, before the
			// parameters are read, so they stay applied even if a later section fails.
			if(nList.item(0) != null) {
				settings = nList.item(0).getChildNodes();
			
				for(int i = 0; i < settings.getLength(); i++){
	        		Node nNode = settings.item(i);
	        		String nodeName = nNode.getNodeName();
	        		String value = nNode.getTextContent();
	        		
	        		if(nodeName.equals("logLocation")){
	        			// The log path changes only to a location that already exists.
	        			if((new File(value)).exists()) {
	        				Application.setLogPath(value);
	        			}
	        		} else if(nodeName.equals("isLogging")){
	        			if(value.equals("true")){
	        				Application.appinstance().startRecording(true);
	        			} else {
	        				Application.appinstance().stopRecording();
	        			}
	        		}
				}
			}
        	
        	// configParams and devModeParams are required; if either is missing, item(0) is null
        	// and the exception handler reports a parse error.
        	nList = doc.getElementsByTagName("configParams"); //Select the configurable items
        	NodeList params = nList.item(0).getChildNodes();
        	
        	for(int i = 0; i < params.getLength(); i++){
        		Node nNode = params.item(i);
        		
        		if(nNode.getNodeType() == Node.ELEMENT_NODE) {
        			int cmd_code = cmdIDFromTag(nNode.getNodeName());
        			
        			// userSelection (0x00) is dropped. Unknown tags (0xFFFF) are kept.
        			if(cmd_code != 0x00){
        				cmd_codes.add(cmd_code);
        				values.add(nNode.getTextContent());
        			}
        		}
        	}
        	
        	nList = doc.getElementsByTagName("devModeParams");
        	params = nList.item(0).getChildNodes();
        	
        	for(int i = 0; i < params.getLength(); i++){
        		Node nNode = params.item(i);
        		
        		if(nNode.getNodeType() == Node.ELEMENT_NODE) {
        			int cmd_code = cmdIDFromTag(nNode.getNodeName());
        			
        			if(cmd_code != 0x00){
        				cmd_codes.add(cmd_code);
        				values.add(nNode.getTextContent());
        			}
        		}
        	}
		}
		catch(Exception e){
			System.err.println("Unable to parse given saved configuration XML");
			Application.showMessage("XML Parsing Error", "Unable to parse given configuration");
		}
		
		//Check if f1 and f2 are set separately and combine them if so
		int f1Index = cmd_codes.indexOf(0x9B);
		int f2Index = cmd_codes.lastIndexOf(0x9B);
		
		if(f1Index != f2Index){
			getTagFromCmdID(0x9B);
			String f1Freq = values.get(f1Index) + " " + values.get(f2Index); 
			values.set(f1Index, f1Freq);
			// An int argument selects remove by position, so the second frequency entry is removed
			// here, not a value.
			cmd_codes.remove(f2Index);
			values.remove(f2Index);
		}
		
		//If no device is given, load the default board and device for the target
		if(cmd_codes.indexOf(0xA2) == -1 && cmd_codes.indexOf(0x99) != -1){
			if(values.get(cmd_codes.indexOf(0x99)).equals("water")){
				Application.instance().setBoardID("EVM430-FR6047");
				Application.instance().setDeviceID("MSP430FR6047");
			} else {
				Application.instance().setBoardID("EVM430-FR6043");
				Application.instance().setDeviceID("MSP430FR6043");
			}
		}
		
		return parsedItems;
		
	}
	
	/**
	 * configSet[0] holds tag names, not codes, and [1] holds values at the same index. Both
	 * parameter sections are always written, even when empty, because parseDocument needs both.
	 */
	public static void saveConfig(File xmlFile, ArrayList[] configSet){
		
		int curCode;
		String curTag;
		ArrayList<String> tags = configSet[0];
		ArrayList<String> values = configSet[1];	
		
		try {
			PrintWriter pw = new PrintWriter(xmlFile);
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.println("<ussMspGui>");
				pw.println("\t<settings>");
					String isLogging = "false"; //check recording logic panel
					if(Application.appinstance().isRecording()){
						isLogging = "true";
					}
					pw.println("\t\t<isLogging>" + isLogging + "</isLogging>");
					pw.println(formatTag("logLocation", Application.getLogPath()));
				pw.println("\t</settings>");
				pw.println("\t<configParams>");
					for(int i = 0; i < tags.size(); i++){
						curCode = cmdIDFromTag(tags.get(i));
			        		
						// The shared codes 0x00 and 0xFFFF (userSelection and unknown tags) are
						// left out of configParams; advanced commands go to devModeParams instead.
						if(curCode != 0x00 && curCode != 0xFFFF && !USSHidInterface.isAdvancedCommand(curCode)){
							curTag = tags.get(i);
				        		
							pw.println(formatTag(curTag, values.get(i)));
						}
					}
				pw.println("\t</configParams>");
				pw.println("\t<devModeParams>");
					for(int i = 0; i < tags.size(); i++){
						curCode = cmdIDFromTag(tags.get(i));
			        		
						if(curCode != 0x00 && USSHidInterface.isAdvancedCommand(curCode)){
							curTag = tags.get(i);
							if(!curTag.equals("")) pw.println(formatTag(curTag, values.get(i)));
						}
					}
				pw.println("\t</devModeParams>");
			pw.println("</ussMspGui>");
			pw.close();
		}
		catch(IOException e) {
			System.err.println("Unable to write to location " + xmlFile.getPath());
			Application.showMessage("Save Error", "Unable to write to location " + xmlFile.getPath());
		}
	}

	/**
	 * "&" must be escaped before "<", or the "&" in "&lt;" would be escaped again. For example,
	 * "a<b&c" becomes "a&lt;b&amp;c". The tag name is written unescaped, and a null value throws.
	 */
	public static String formatTag(String tag, String value){
			
		return "\t\t<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + tag + ">";
	}
}
