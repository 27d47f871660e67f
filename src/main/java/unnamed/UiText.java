/*
 * Holds the localized UI strings in a lazily created singleton. loadStrings reads the bundle for
 * the fixed locale, and get looks strings up by numeric id, so loadStrings must run before any
 * call to get.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class UiText
{   
	private static UiText instance;
    
	private String locale = "en_US";
    
    private TextBundle bundle;
	
	public static UiText getInstance() {
		 if(instance == null) {
			 instance = new UiText();
		 }
		 
		 return instance;
	}
	
	public final void loadStrings()
    {
        try
        {
            bundle = loadLocaleBundle("UIResources");
        } catch(Exception e)
        {
            System.out.println("Exception while loading UIResources");
        }
    }
	
	private TextBundle loadLocaleBundle(final String aBundle)
	{
	   try 
       {
           InputStream is =
             getClass().getResourceAsStream("/locale/l10n/" + aBundle + "_" + locale + ".properties");
           return (is != null)?TextBundle.load(locale, is, aBundle):null;                  

       } catch (IOException e)
       {
           e.printStackTrace();
           return null;
       }
	}
	
    public final String get(int aId)
    {
    	return bundle.getString(aId);
    }
}
