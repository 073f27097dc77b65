/*
 * Renders and parses a currency-and-amount pair as HTML form fields. The only currency state is
 * moneyLocale: the currency is read back from it, and it drives both formatting and parsing. Two
 * per-instance tables map currency symbols and ISO codes to locales. saveAndValidateFormParameters
 * reads the posted currency before the amount, so the amount is parsed with the newly chosen
 * locale's separators. paint emits a drop-down or plain text for the currency, then a text input
 * or plain text for the amount.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.servlet.LocaleToCharsetMap;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringReplace;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MoneyBean extends WidgetBean implements Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(MoneyBean.class.getName()));

	public MoneyBean()
	{
		super();
	}

	public MoneyBean(String name)
	{
		super();
		setBeanName(name);
	}

	/**
	 * The currency goes through setCurrency, so it is matched as an ISO code whatever the display
	 * mode is.
	 */
	public MoneyBean(String name, String currency, double amount)
	{
		super();
		setBeanName(name);
		setCurrency(currency);
		setAmount(amount);
	}

	public void widgetEventOccured(WidgetEvent evt) throws TaException
	{
		try
		{
			// The returned properties are discarded; any exception from the call is wrapped in a
			// TaException.
			evt.getEventProperties();

			return;
		}
		catch(Exception e)
		{
			throw new TaException(e, e.getMessage());
		}
	}

	public boolean saveAndValidateFormParameters(Properties props, TaServletContext context)
	{
		// When neither part is editable, no parameters are read and the form counts as valid.
		if (!this.isCurrencyEditable() && !this.isAmountEditable())
		{
			return true;
		}

		String cur = this.getParameterValue(MoneyBean.CURRENCY, props);
		if(cur != null)
		{
			Locale tempLocale = null;

			// Lookup uses the same table that paintDropDownCurrencies built its options from. An
			// unknown value falls back to the JVM default locale.
			if(getDisplayCurrencyAsSymbol())
			{
				tempLocale = (Locale)currencySymbols.get(cur);
			}
			else
			{
				tempLocale = (Locale)intCurrencySymbols.get(cur);
			}

			if(tempLocale == null)
			{
				moneyLocale = Locale.getDefault();
			}
			else
			{
				moneyLocale = tempLocale;
			}

		}

		String amt = this.getParameterValue(MoneyBean.AMOUNT, props);
		if(amt != null)
		{
			try
			{
				NumberFormat form = NumberFormat.getInstance(moneyLocale);
				char ds = ((DecimalFormat)form).getDecimalFormatSymbols().getDecimalSeparator();
				char gs = ((DecimalFormat)form).getDecimalFormatSymbols().getGroupingSeparator();
				// Accepts either '.' or ',' as the decimal mark. For example, "12.50" in a locale
				// whose separator is ',' becomes "12,50" before parsing. This only happens when
				// the input lacks the locale's own separator and does not end in a group of three
				// digits after the locale's grouping separator, as "1,000" does in a '.' locale.
				if( amt.indexOf(ds) == -1 && !(amt.lastIndexOf(gs) != -1 && amt.length() - amt.lastIndexOf(gs) == 4) )
				{
					// For example, "12,5" in a '.' locale has ',' at index 2 of a 4-character
					// string (4 - 2 = 2, not 4), so it becomes "12.5".
					if( ds == ',' )
						amt = amt.replace('.', ds );
					else
						amt = amt.replace(',', ds );
				}

				// NumberFormat.parse stops at the first character it cannot use, so trailing text
				// is ignored. A ParseException arises only when no number starts the string.
				setAmount(form.parse(amt).doubleValue());
			}
			catch(ParseException pe)
			{
				if(logger.isEnabledFor(Level.ERROR))logger.error(pe.toString());
				// The amount stays unchanged, but a currency change made above has already been
				// applied.
				return false;
			}
		}

		return true;
	}

	private String paintDropDownCurrencies()
	{
		StringBuffer sb = new StringBuffer();
		String currency = this.getCurrency();

		sb.append("<select style=\"font-size: ");
		sb.append(this.getFontSize());
		sb.append("pt; color: ");
		sb.append(this.getFontColourAsString());
		sb.append("; font-face: ");
		sb.append(this.getFontFace());
		sb.append("\" name=\"");

		// The field name is the full bean name plus ".currency", matching the CURRENCY parameter
		// read back on submit.
		sb.append(getFullBeanName());
		sb.append(".");
		sb.append(MoneyBean.CURRENCY);
		sb.append("\" size=\"1\">\n");

		// The sorted list is built once per bean and cached. Its key set depends on
		// displayCurrencyAsSymbol at the first paint, so later changes to that flag do not rebuild
		// it.
		if(sortedIntCurrencySymbols == null)
		{
			Set e= null;
			if(getDisplayCurrencyAsSymbol())
			{
				e = currencySymbols.keySet();
			}
			else
			{
				e = intCurrencySymbols.keySet();
			}

			sortedIntCurrencySymbols = new ArrayList(e);
			Collections.sort(sortedIntCurrencySymbols);
		}


		for(int i=0; i<sortedIntCurrencySymbols.size(); i++)
		{
			String tempCur = (String)sortedIntCurrencySymbols.get(i);
			sb.append("<option value=\"");
			sb.append(tempCur);
			sb.append("\"");
			// A case-insensitive match against the current currency marks the option as selected.
			if(tempCur.equalsIgnoreCase(currency))
			{
				sb.append(" selected");
			}
			sb.append(">");
			sb.append(tempCur);
			sb.append("</option>\n");
		}

		sb.append("</select>\n");

		return sb.toString();
	}

	public String paint()
	{
		StringBuffer sb = new StringBuffer();
		NumberFormat form = NumberFormat.getCurrencyInstance(moneyLocale);

		if(this.isCurrencyEditable())
		{
			sb.append(paintDropDownCurrencies());
		}
		else
		{
			sb.append(this.getCurrency());
		}

		// A non-breaking space separates the currency from the amount.
		sb.append("&#160;");

		if(this.isAmountEditable())
		{
			sb.append("<input type=\"text\" name=\"");
			sb.append(getFullBeanName());
			sb.append(".");
			sb.append(AMOUNT);
			sb.append("\" style=\"font-size: ");
			sb.append(this.getFontSize());
			sb.append("pt; color: ");
			sb.append(this.getFontColourAsString());
			sb.append("; font-face: ");
			sb.append(this.getFontFace());
			sb.append("\" value=\"");
		}

		// The amount is formatted as currency, then the symbol and plain spaces are stripped. For
		// example, 1234.5 in a US locale gives "$1,234.50", which becomes "1,234.50".
		String amt = form.format(amount);

		DecimalFormatSymbols dfs = ((DecimalFormat)form).getDecimalFormatSymbols();
		amt = StringReplace.replace(amt, dfs.getCurrencySymbol(), "");
		amt = StringReplace.replace(amt, " ", "");
		sb.append(amt);

		if(this.isAmountEditable())
		{
			sb.append("\">");
		}

		sb.append("\n");

		return sb.toString();
	}

	/**
	 * The currency is not stored. It is derived from moneyLocale as either the local symbol or the
	 * ISO code.
	 */
	public String getCurrency()
	{
		NumberFormat form = NumberFormat.getCurrencyInstance(moneyLocale);
		DecimalFormatSymbols dfs = ((DecimalFormat)form).getDecimalFormatSymbols();
		if(this.getDisplayCurrencyAsSymbol())
		{
			return dfs.getCurrencySymbol();
		}
		else
		{
			return dfs.getInternationalCurrencySymbol();
		}
	}

	public void setCurrency(String currency)
	{
		// Only the ISO-code table is consulted, even when currencies are displayed as symbols. An
		// unknown code selects the JVM default locale.
		Locale tempLocale = (Locale)intCurrencySymbols.get(currency);
		if(tempLocale == null)
		{
			moneyLocale = Locale.getDefault();
		}
		else
		{
			moneyLocale = tempLocale;
		}
	}

	public boolean isCurrencyEditable()
	{
		return this.currencyEditable;
	}

	public void setCurrencyEditable(boolean e)
	{
		currencyEditable = e;
	}

	public boolean isAmountEditable()
	{
		return this.amountEditable;
	}

	public void setAmountEditable(boolean e)
	{
		amountEditable = e;
	}

	public final boolean isEditable()
	{
		// This is true only when both parts are editable.
		return amountEditable && currencyEditable;
	}

	public final void setEditable(boolean e)
	{
		amountEditable = e;
		currencyEditable = e;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amt)
	{
		amount = amt;
	}

	public boolean getDisplayCurrencyAsSymbol()
	{
		return this.displayCurrencyAsSymbol;
	}

	public void setDisplayCurrencyAsSymbol(boolean asSymbol)
	{
		displayCurrencyAsSymbol = asSymbol;
	}

	/**
	 * Scans every available locale and maps its symbol or ISO code to that locale. When several
	 * locales share a key, the later one overwrites the earlier. In symbol mode, only locales
	 * whose charset is ISO-8859-1 are included.
	 */
	private static Hashtable getCurrencySymbols(boolean asSymbols)
	{
		Hashtable ht = new Hashtable();
		Locale[] availableLocales = DecimalFormat.getAvailableLocales();
		for(int i=0; i<availableLocales.length; i++)
		{
			Locale l = availableLocales[i];
			NumberFormat form = NumberFormat.getCurrencyInstance(l);
			DecimalFormatSymbols dfs = ((DecimalFormat)form).getDecimalFormatSymbols();
			if(asSymbols)
			{
				String charset = LocaleToCharsetMap.getCharset(l);
				if(charset != null && charset.equals("ISO-8859-1"))
				{
					ht.put(dfs.getCurrencySymbol(), l);
				}
			}
			else
			{
				ht.put(dfs.getInternationalCurrencySymbol(), l);
			}
		}
		return ht;
	}

	private double amount = 0.0;
	private boolean currencyEditable = true;
	private boolean amountEditable = true;
	private boolean displayCurrencyAsSymbol = false;
	private Locale moneyLocale = Locale.getDefault();
	/**
	 * Both tables are rebuilt for each instance at construction, each by scanning all available
	 * locales.
	 */
	private Hashtable currencySymbols = getCurrencySymbols(true);
	private Hashtable intCurrencySymbols = getCurrencySymbols(false);
	private ArrayList sortedIntCurrencySymbols = null;

	public static final String CURRENCY = "currency";
	public static final String AMOUNT = "amount";
}
