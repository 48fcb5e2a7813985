/*
 * Interleaves several pull sources: each getSample call returns the next source's sample in
 * round-robin order. Built from a MultiChannel, slot 0 reads the combined sample and slots 1 to
 * length each read one channel through the overridable channelFilter hook.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class MultiFilter implements PullFilter
{
  private PullFilter[] filters;
  private int channel = 0;

  public MultiFilter(PullFilter ... filters_)
  {
    filters = filters_;
  }
  public MultiFilter(MultiChannel m, int length)
  {
    this(new PullFilter[length + 1]);
    filters[0] = new PullFilter()
    {
      public int getSample()
      {
        // Starts a frame; the round robin then returns each channel's filtered sample in turn.
        return m.getSample();
      }
    };
    for(int i = 0; i < length; i++)
    {
      filters[i+1] = channelFilter(new Select(m,i), i);
    }
  }
  /**
   * Called from the constructor, so an override runs before the subclass's own fields are
   * initialised; the default adds no filtering.
   */
  protected PullFilter channelFilter(PullFilter source, int chan)
  {
    return source;
  }
  static class Select implements PullFilter
  {
    private MultiChannel source;
    private int index;
    Select(MultiChannel m, int index_)
    {
      source = m;
      index = index_;
    }
    public int getSample()
    {
      return source.getChannel(index);
    }
  }
  public int getSample()
  {
    int out = filters[channel++].getSample();
    if(channel >= filters.length)
      channel = 0;
    return out;
  }
  public void setFilter(int index, PullFilter filter)
  {
    filters[index] = filter;
  }
}
