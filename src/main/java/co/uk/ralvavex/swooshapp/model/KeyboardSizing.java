/*
 * Holds four sizes, two function heights, one sell height and one sell width, mapped from JSON
 * with unknown fields ignored. Each size getter returns its stored value when it is positive and
 * otherwise the matching default field, so an omitted or zero value reads as 20, 40, 20 or 67. The
 * defaults have their own setters, which change what unset sizes read as.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardSizing
{

  /**
   * These are 0 when absent from JSON, and the getters treat 0 or any negative value as unset.
   */
  private int poFuncHeight;
  private int poSellHeight;
  private int lsFuncHeight;
  private int lsSellWidth;
  /**
   * These fallbacks are ordinary properties with setters, so input JSON can replace them too.
   */
  private int defaultPoFuncHeight = 20;
  private int defaultPoSellHeight = 40;
  private int defaultLsFuncHeight = 20;
  private int defaultLsSellWidth = 67;

  public KeyboardSizing()
  {
  }

  public int getPoFuncHeight()
  {
    // The test is <= 0 rather than == 0, so a negative input such as -5 also reads as the default,
    // 20 unless changed.
    if (this.poFuncHeight <= 0 ) {
      return this.defaultPoFuncHeight;
    }

    return this.poFuncHeight;
  }

  public void setPoFuncHeight(int poFuncHeight)
  {
    this.poFuncHeight = poFuncHeight;
  }

  public int getPoSellHeight()
  {
    // For example, poSellHeight 0 returns defaultPoSellHeight, which is 40 unless it was set.
    if (this.poSellHeight <= 0 ) {
      return this.defaultPoSellHeight;
    }
    return poSellHeight;
  }

  public void setPoSellHeight(int poSellHeight)
  {
    this.poSellHeight = poSellHeight;
  }

  public int getLsFuncHeight()
  {
    if (this.lsFuncHeight <= 0 ) {
      return this.defaultLsFuncHeight;
    }

    return lsFuncHeight;
  }

  public void setLsFuncHeight(int lsFuncHeight)
  {
    this.lsFuncHeight = lsFuncHeight;
  }

  public int getLsSellWidth()
  {
    // For example, lsSellWidth 55 returns 55, while 0 or -1 returns defaultLsSellWidth, 67 unless
    // changed.
    if (this.lsSellWidth <= 0 ) {
      return this.defaultLsSellWidth;
    }

    return lsSellWidth;
  }

  public void setLsSellWidth(int lsSellWidth)
  {
    this.lsSellWidth = lsSellWidth;
  }

  /**
   * Returns the fallback itself, not the effective value; getPoFuncHeight gives the value after
   * fallback.
   */
  public int getDefaultPoFuncHeight()
  {
    return defaultPoFuncHeight;
  }

  public void setDefaultPoFuncHeight(int defaultPoFuncHeight)
  {
    this.defaultPoFuncHeight = defaultPoFuncHeight;
  }

  public int getDefaultPoSellHeight()
  {
    return defaultPoSellHeight;
  }

  public void setDefaultPoSellHeight(int defaultPoSellHeight)
  {
    this.defaultPoSellHeight = defaultPoSellHeight;
  }

  public int getDefaultLsFuncHeight()
  {
    return defaultLsFuncHeight;
  }

  public void setDefaultLsFuncHeight(int defaultLsFuncHeight)
  {
    this.defaultLsFuncHeight = defaultLsFuncHeight;
  }

  public int getDefaultLsSellWidth()
  {
    return defaultLsSellWidth;
  }

  public void setDefaultLsSellWidth(int defaultLsSellWidth)
  {
    this.defaultLsSellWidth = defaultLsSellWidth;
  }
}
