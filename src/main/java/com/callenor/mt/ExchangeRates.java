/*
 * Downloads a public exchange-rate web page, parses its rate cells into the shared RATES table,
 * then fills in every missing pair of supported currencies. loadCurrentRates drives the work:
 * extractRates must run first, because the completion loop derives each absent rate from the EUR
 * row that extractRates leaves. main loads the rates once and prints the full table.
 */
package com.callenor.mt;

import com.callenor.widgets.HtmlHelper;
import com.callenor.widgets.SccUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExchangeRates {
    /**
     * toString returns the label, so a printed currency shows e.g. "US Dollar" rather than its
     * code.
     */
    public enum Currency { 
        EUR("Euro"), USD("US Dollar"), GBP("British Pound"), INR("Indian Rupee"),
        AUD("Australian Dollar"), CAD("Canadian Dollar"),
        ZAR("South-Affrican Rand"), NZD("New-Zealand Dollar"), JPY("Japanese Yen");
        private final String label_;
        Currency(String label) {
            label_ = label;
        }
        @Override
        public String toString() {
            return label_;
        }
    }

    /**
     * The outer key is the source currency and the inner key the target; a value is how many
     * target units one source unit buys, so RATES.get(USD).get(GBP) reads as "1 USD = x GBP".
     */
    public static Map<Currency, Map<Currency, BigDecimal>> RATES = new HashMap<Currency, Map<Currency,BigDecimal>>();
    
    public static void loadCurrentRates() {
        try {
            String content = HtmlHelper.loadHtmlPage("http://www.xe.com/");
            SccUtil.saveStringToFile(content, "test.html");
            extractRates(content);

            for (Currency from : Currency.values()) {
                // A currency the page lists only as a target gets its row here.
                if (RATES.get(from) == null) {
                    RATES.put(from, new HashMap<Currency, BigDecimal>());
                }
                // Set before the inner loop, so the from == to pair is never derived.
                RATES.get(from).put(from, new BigDecimal(1));
                for (Currency to : Currency.values()) {
                    BigDecimal rateCurr = RATES.get(from).get(to);
                    if (rateCurr == null) {
                        // Cross rate computed through the EUR rates
                        final BigDecimal refRate = RATES.get(Currency.EUR).get(from);
                        // Divides EUR→to by EUR→from: with EUR→USD 1.1 and EUR→GBP 0.85, USD→GBP
                        // becomes 0.85 / 1.1 ≈ 0.77273.
                        Double newRate = RATES.get(Currency.EUR).get(to).doubleValue() / refRate.doubleValue();
                        // Locale.ROOT keeps '.' as the decimal separator, which the BigDecimal
                        // string constructor needs; the derived rate is rounded to five decimals.
                        rateCurr = new BigDecimal(String.format(Locale.ROOT, "%.5f", newRate));
                        RATES.get(from).put(to, rateCurr);
                    }
                }
            }
        } catch (MalformedURLException e) {
            // A failure is only printed; RATES keeps whatever rows were filled before it.
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException {
        loadCurrentRates();
        for (Currency from : Currency.values()) {
            for (Currency to : Currency.values()) {
                BigDecimal rateCurr = RATES.get(from).get(to);
                System.out.println("1 " + from + " = " + rateCurr + " " + to);
            }
        }
    }

    private static void extractRates(String content) {
        // Lower-casing makes the tag and link searches case-insensitive; the codes are upper-cased
        // again later so they match the enum names.
        content = content.toLowerCase();
        String tag = "'ratecell'";
        int startPos = content.indexOf(tag);
        if (startPos == -1) {
            tag = "\"ratecell\"";
            startPos = content.indexOf(tag);
        }
        if (startPos == -1) {
            return;
        }
        // e.g.: <td class='ratecell' title='...'><a href="/currencycharts?from=USD&amp;to=RON">1.12252745</a></td>
        while (startPos > 0) {
            int link = content.indexOf("/currencycharts?from=", startPos);
            if (link > 0) {
                int toPos = content.indexOf("&amp;to=", link);
                // The source code lies between "from=" and "&amp;to="; the target code runs to the
                // closing quote of the href, and the rate text runs from there to the next '<'.
                String fromStr = content.substring(link+"/currencycharts?from=".length(), toPos).trim().toUpperCase();
                int endFrom = content.indexOf("\">", link);
                String toStr = content.substring(toPos + "&amp;to=".length(), endFrom).trim().toUpperCase();
                int rateEnd = content.indexOf("<", endFrom);
                String rateStr = content.substring(endFrom+"\">".length(), rateEnd).trim();
                Currency from, to;
                try {
                    from = Currency.valueOf(fromStr);
                    to = Currency.valueOf(toStr);
                } catch (IllegalArgumentException e) {
                    // Codes outside the Currency enum are skipped.
                    startPos = content.indexOf(tag, startPos + tag.length());
                    continue;
                }
                Map<Currency, BigDecimal> ratesFrom = RATES.get(from);
                if (ratesFrom == null) {
                    ratesFrom = new HashMap<Currency, BigDecimal>();
                    RATES.put(from, ratesFrom);
                }
                // A repeated pair overwrites the earlier value.
                ratesFrom.put(to, new BigDecimal(rateStr));
            }
            startPos = content.indexOf(tag, startPos + tag.length());
        }
    }
}
