/*
 * Registers handlers for batch-file commands, each of which receives a JDOM element whose child
 * elements carry its arguments. The constructor maps four command names to callback instances in
 * the inherited callbacks table. Of these, GENERATE_SOURCE_CODE builds a project exporter from the
 * given location and the design center's project name, then either updates the user configuration
 * or exports the whole project.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.CodeGen.ProjectExporter;
import com.ti.msp430.USS.CodeGen.ProjectExporterFactory;
import com.ti.msp430.USS.DesignCenter.BatchFileCommandProcessor;
import com.ti.msp430.USS.DesignCenter.DesignCenter;

import java.io.File;

import org.jdom2.Element;

public class AppBatchFileCommandProcessor extends BatchFileCommandProcessor
{
   class AUTOCONNECT implements Callback
   {
      public void execute(Element element) {
      }
   }

   class CONNECT implements Callback
   {
      public void execute(Element element) {
         Element sensor     = element.getChild("sensor");
         String sensorName = sensor.getChildText("obj");
         String sensorPort = sensor.getChildText("port");
         
         Element controller     = element.getChild("controller");
         String controllerName = controller.getChildText("obj");
         String controllerPort = controller.getChildText("port");
      }
   }
   
   class CREATE_CONTROLLER implements Callback
   {
		@Override
		public void execute(Element element) {
			String name = element.getChildText("name");
			String device = element.getChildText("device");
			// Integer.parseInt throws NumberFormatException when xpos or ypos is missing or is not
			// a decimal integer, so both values must be valid before the name check is reached.
			int x = Integer.parseInt(element.getChildText("xpos"));
			int y = Integer.parseInt(element.getChildText("ypos"));
			if (beanExists(name))
				return;	
		}
   }

   class GENERATE_SOURCE_CODE implements Callback
   {

		@Override
		public void execute(Element element) {
			try
			{
			   String   mode                 = element.getChildText("mode");
				String   location            = element.getChildText("location");
				ProjectExporter exporter = ProjectExporterFactory.buildProjectExporter(new File(location), DesignCenter.instance().getProjectName());
				
				// A null exporter writes nothing. A mode of "update" only updates the user config,
				// and any other mode runs a full export. A missing mode makes mode.equals throw
				// inside the try, and the catch below drops that silently, like any other failure.
				if(exporter != null){
					// Defaults to "export"
					if(mode.equals("update")){
						exporter.updateUserConfig();
					} else{
						exporter.export();
					}
				}
			}
			catch (Exception exception)
			{
				// Errors during source generation are ignored
			}
		}
   }
   
   public AppBatchFileCommandProcessor()
   {
      callbacks.put("GENERATE_SOURCE_CODE", new GENERATE_SOURCE_CODE());
      callbacks.put("CREATE_CONTROLLER", new CREATE_CONTROLLER());
      callbacks.put("AUTOCONNECT", new AUTOCONNECT());   
      callbacks.put("CONNECT", new CONNECT());   
   }
}
