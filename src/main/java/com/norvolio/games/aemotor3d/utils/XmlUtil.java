/*
 * Reads a score list from an XML file. It uses the copy under the app's folder on external storage
 * when that exists, and otherwise the app-private file of the same name. The document needs a root
 * holding a userDataList element. Each UserData child under it becomes one Score, in document
 * order, from its name and score text. Read and parse failures are printed and give an empty list.
 */
package com.norvolio.games.aemotor3d.utils;

import android.content.Context;
import android.os.Environment;

import com.norvolio.games.aemotor3d.model.Score;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
	
	public static List<Score> parserXMl(Context context, String xmlpath){
		List<Score> score_list = new ArrayList<Score>();
		try {
			Document document;
           // external entities are never resolved
           SAXReader reader = new SAXReader();
           // Every external entity reference resolves to empty input, so the parser never fetches
           // what a DTD or entity points at.
           reader.setEntityResolver(new EntityResolver() {
               @Override
               public InputSource resolveEntity(String publicId, String systemId) {
                   return new InputSource(new StringReader(""));
               }
           });
           File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.norvolio.games.aemotor3d/files/" + xmlpath);
           if(file.exists()){  
        	   document = reader.read(file);
           }else {
        	   // A missing private file throws FileNotFoundException, which is an IOException, so
        	   // that case also ends in the empty list.
        	   InputStream inputStream = context.openFileInput(xmlpath);
        	   try {
        		   document = reader.read(inputStream);
        	   } finally {
        		   inputStream.close();
        	   }
           }
           if(xmlpath.length() > 0){
        	   Element rootelement = document.getRootElement();
	           Element user_list_element = rootelement.element("userDataList");
	           Iterator list = user_list_element.elementIterator("UserData");
				while (list.hasNext()){
					Score score = new Score();
					Element user_element = (Element) list.next(); 
					// elementText gives null when the child is absent, and that null reaches the
					// Score unchanged.
					score.setPlayer_name(user_element.elementText("name"));
					score.setScore(user_element.elementText("score"));
					score_list.add(score);
				}
           }
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}		
		return score_list;	
	}
}
