/*
 * Offers content-assist proposals for attribute lists in square brackets in a build document.
 * Attribute names, kinds, descriptions and values come from text resources packaged beside the
 * class. The constructor builds one Context for each affiliate of the chosen ContextKind, and each
 * Context parses its names file and its completions file once into lookup maps. On each request,
 * generateProposals looks at the text back to the bracket and picks name or value completion from
 * the trigger it finds. resolveContext then chooses which Context to read, following the
 * document's image kind when the engine is dynamic. Proposals sort by display text, ignoring any
 * leading sign.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildDocument;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Cache;
import com.alrarix.tools.utils.elements.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AttributeEngine extends AbstractContentAssistEngine {
  /**
   * Kinds parsed from the names file; get never returns NONE, which serves only as the default
   * answer of the attributeKinds cache.
   */
  enum AttributeKind {
    NONE,

    STATIC,

    DYNAMIC,

    BOOLEAN,

    BOOLEAN_STATIC;

    boolean isBoolean() {
      return this == BOOLEAN || this == BOOLEAN_STATIC;
    }

    boolean isStatic() {
      return this == STATIC || this == BOOLEAN_STATIC;
    }

    boolean isDynamic() {
      return this == DYNAMIC;
    }

    /**
     * Matches case-insensitively against exact spellings, so "boolean, static" written with a
     * space, or any blank or unknown kind, falls through to DYNAMIC; both orders of the combined
     * form give BOOLEAN_STATIC.
     */
    static AttributeKind get(final String kind) {
      return "boolean".equalsIgnoreCase(kind)
          ? BOOLEAN
          : "static".equalsIgnoreCase(kind)
                  ? STATIC
                  : "boolean,static".equalsIgnoreCase(kind) ? BOOLEAN_STATIC : "static,boolean".equalsIgnoreCase(kind)
                          ? BOOLEAN_STATIC
                          : DYNAMIC;
    }
  }

  /**
   * Ties each supported image kind to its pair of resources; DYNAMIC has no resources and stands
   * for following whatever image the open document declares.
   */
  public enum ContextKind {
    DYNAMIC(null, null,
        null),

    IFS(ImageKind.IFS, "ifs_names.txt", "ifs_completions.txt"),

    IFS_SCRIPT(ImageKind.IFS, "script_names.txt", "script_completions.txt"),

    EFS(ImageKind.EFS, "efs_names.txt", "efs_completions.txt"),

    ETFS(ImageKind.ETFS,
        "etfs_names.txt", "etfs_completions.txt");

    private final ImageKind imageKind;
    private final String attributesResourceName;
    private final String completionsResourceName;

    ContextKind(
        final ImageKind imageKind,
        final String attributesResourceName,
        final String completionsResourceName) {
      this.imageKind = imageKind;
      this.attributesResourceName = attributesResourceName;
      this.completionsResourceName = completionsResourceName;
    }

    ImageKind imageKind() {
      return this.imageKind;
    }

    /**
     * Resource names resolve relative to this class's package; the caller owns the returned reader
     * and must close it.
     */
    BufferedReader attributeNames() {
      return new BufferedReader(
          new InputStreamReader(ContextKind.class.getResourceAsStream(this.attributesResourceName)));
    }

    BufferedReader attributeCompletions() {
      return new BufferedReader(
          new InputStreamReader(ContextKind.class.getResourceAsStream(this.completionsResourceName)));
    }

    /**
     * DYNAMIC reads the model's image under the document's lock and maps its kind to a fixed
     * constant; a null image gives null, which resolveContext handles. Every other constant
     * resolves to itself.
     */
    ContextKind resolve(
        final AttributeEngine engine) {
      switch (this) {
      case DYNAMIC:
        final BuildDocument doc = engine.document();
        final Image image = doc.tryWithLock(new Function<BuildDocument, Image>() {
          @Override
          public Image apply(
              final BuildDocument from) {
            return from.getComponentModel().getImage();
          }
        });

        return (image == null) ? null : get(image.getKind());

      default:
        return this;
      }
    }

    /**
     * The kinds a Context must be built for: all three image-backed kinds for DYNAMIC, since any
     * of them may be resolved later, and otherwise only the constant itself. IFS_SCRIPT is never
     * an affiliate of DYNAMIC.
     */
    Iterable<ContextKind> affiliates() {
      switch (this) {
      case DYNAMIC:
        return Arrays.asList(IFS, EFS, ETFS);

      default:
        return Collections.singletonList(this);
      }
    }

    /**
     * Returns the first constant in declaration order with that image kind, so ImageKind.IFS maps
     * to IFS and never to IFS_SCRIPT; no match gives null.
     */
    static ContextKind get(
        final ImageKind imageKind) {
      ContextKind result = null;
      for (final ContextKind next : values()) {
        if (next.imageKind() == imageKind) {
          result = next;
          break;
        }
      }

      return result;
    }
  }

  private final Set<String> attributeNameTriggers = Sets.newHashSet("+", "-", "?", "[");

  private final Set<String> attributeValueTriggers = Sets.newHashSet("=");

  private final Set<String> booleanTriggers = Sets.newHashSet("+", "-");

  /**
   * Holds only the contexts built in the constructor; a lookup for any other kind returns null.
   */
  private final Map<ContextKind, Context> contexts = Maps.newEnumMap(ContextKind.class);

  private final ContextKind contextKind;

  /**
   * Remembers the last non-null resolution, so a document that briefly has no image keeps the
   * previous context instead of switching.
   */
  private ContextKind lastKnownResolvedContextKind;

  /**
   * Compares display strings with a Collator after ProposalDisplayStringFunction strips a leading
   * sign, so "+x" and "-x" sort next to "x".
   */
  private final Ordering<ICompletionProposal> proposalOrdering = Ordering.from(Collator.getInstance()).onResultOf(
      new ProposalDisplayStringFunction());

  public AttributeEngine() {
    this(ContextKind.DYNAMIC);
  }

  public AttributeEngine(
      final ContextKind kind) {
    // A null kind falls back to DYNAMIC; every affiliate's resources are read here, so
    // construction does file I/O.
    this.contextKind = kind != null ? kind : ContextKind.DYNAMIC;
    for (final ContextKind next : this.contextKind.affiliates()) {
      this.contexts.put(next, new Context(next));
    }
  }

  @Override
  protected Ordering<? super ICompletionProposal> proposalOrdering() {
    return this.proposalOrdering;
  }

  @Override
  protected void generateProposals() throws BadLocationException {
    final String lookback = lookBackTo('[', ']');
    if (lookback != null) {
      // Name and value triggers are matched together: '=' leads to value completion and any other
      // matched trigger to name completion. With no trigger, whitespace before the word being
      // typed still starts name completion, and a null lookback proposes nothing.
      PrefixCompletionTrigger trigger = matchTrigger(
          lookback,
          Iterables.concat(this.attributeNameTriggers, this.attributeValueTriggers));

      // no explicit trigger: fall back to whitespace before the attribute name
      if (trigger == null) {
        trigger = matchWhitespaceTrigger(lookback);
        if (trigger != null) {
          completeAttributeName(trigger);
        }
      } else if (this.attributeValueTriggers.contains(trigger.trigger())) {
        completeAttributeValue(trigger);
      } else if (this.attributeNameTriggers.contains(trigger.trigger())) {
        completeAttributeName(trigger);
      }
    }
  }

  /**
   * The kind is chosen in this order: the engine's kind as resolved now, then the last kind
   * resolved, then IFS, which is also stored so later calls agree. A DYNAMIC engine always has an
   * IFS context, and fixed kinds never resolve to null.
   */
  private Context resolveContext() {
    ContextKind kind;
    if ((kind = this.contextKind.resolve(this)) != null) {
      this.lastKnownResolvedContextKind = kind;
    } else {
      if ((kind = this.lastKnownResolvedContextKind) == null) {
        kind = ContextKind.IFS;
        this.lastKnownResolvedContextKind = kind;
      }
    }

    return this.contexts.get(kind);
  }

  /**
   * These accessors resolve the context on every call, so one proposal pass resolves several times
   * and may take the document lock each time.
   */
  private Map<String, AttributeKind> attributeKinds() {
    return resolveContext().attributeKinds();
  }

  private SetMultimap<AttributeKind, Pair<String, String>> attributesByKind() {
    return resolveContext().attributesByKind();
  }

  private Multimap<String, Pair<String, String>> attributeValues() {
    return resolveContext().attributeValues();
  }

  private void completeAttributeValue(
      final PrefixCompletionTrigger trigger) {
    // Values are keyed by the last word of the trimmed lookback, which is taken as the attribute
    // name; each value is offered only when the typed prefix matches it.
    final String attributeName = lastWordIn(trigger.lookback().trim());
    if (attributeName != null) {
      for (final Pair<String, String> next : attributeValues().get(attributeName)) {
        final String value = next.getFirst();
        if (trigger.isPrefixOf(value)) {
          propose(trigger.suffix(value), value, next.getSecond());
        }
      }
    }
  }

  private void completeAttributeName(
      final PrefixCompletionTrigger trigger) {
    // A '+' or '-' trigger offers only boolean attributes, including BOOLEAN_STATIC ones, since
    // those were also filed under BOOLEAN.
    if (this.booleanTriggers.contains(trigger.trigger())) {
      for (final Pair<String, String> next : attributesByKind().get(AttributeKind.BOOLEAN)) {
        final String name = next.getFirst();
        if (trigger.isPrefixOf(name)) {
          propose(trigger.suffix(name), name, next.getSecond());

          // Only '+' also offers the name=value forms of boolean-static attributes; '-' gets the
          // bare name.
          if ("+".equals(trigger.trigger()) && attributeKinds().get(name).isStatic()) {
            for (final Pair<String, String> value : attributeValues().get(name)) {
              final String text = new StringBuilder(String.valueOf(name)).append('=').append(value.getFirst()).toString();
              propose(trigger.suffix(text), text, value.getSecond());
            }
          }
        }
      }
    } else {
      // When the trigger's offset is zero, every boolean attribute is offered in both '+' and '-'
      // form with no prefix filtering, plus '+name=value' for static ones; the full text is both
      // inserted and shown.
      if (trigger.offset() == 0) {
        // special speed-dial
        for (final Pair<String, String> next : attributesByKind().get(AttributeKind.BOOLEAN)) {
          final String name = next.getFirst();
          final String desc = next.getSecond();

          propose(new StringBuilder("+").append(name).toString(), new StringBuilder("+").append(name).toString(), desc);

          if (attributeKinds().get(name).isStatic()) {
            for (final Pair<String, String> value : attributeValues().get(name)) {
              final String text = new StringBuilder("+").append(name).append('=').append(value.getFirst()).toString();

              propose(text, text, value.getSecond());
            }
          }

          propose(new StringBuilder("-").append(name).toString(), new StringBuilder("-").append(name).toString(), desc);
        }
      }

      // STATIC also holds BOOLEAN_STATIC attributes; the isBoolean test leaves those to the
      // boolean branch, so only plain static names appear here, each followed by its name=value
      // forms.
      for (final Pair<String, String> next : attributesByKind().get(AttributeKind.STATIC)) {
        final String name = next.getFirst();
        final String desc = next.getSecond();

        if ((!attributeKinds().get(name).isBoolean()) && trigger.isPrefixOf(name)) {
          propose(trigger.suffix(name), name, desc);

          for (final Pair<String, String> value : attributeValues().get(name)) {

            final String text = new StringBuilder(String.valueOf(name)).append('=').append(value.getFirst()).toString();

            propose(trigger.suffix(text), text, value.getSecond());
          }
        }
      }

      // Dynamic attributes take free values, so the inserted text ends in '=' while the shown text
      // is the bare name.
      for (final Pair<String, String> next : attributesByKind().get(AttributeKind.DYNAMIC)) {
        final String name = next.getFirst();
        final String desc = next.getSecond();

        if (trigger.isPrefixOf(name)) {
          propose(new StringBuilder(String.valueOf(trigger.suffix(name))).append('=').toString(), name, desc);
        }
      }
    }
  }

  /**
   * Display strings must be non-null; only a single leading '+' or '-' is dropped.
   */
  private static final class ProposalDisplayStringFunction implements Function<ICompletionProposal, String> {
    @Override
    public String apply(
        final ICompletionProposal from) {

      String result = from.getDisplayString();
      if (result.startsWith("+") || result.startsWith("-")) {
        result = result.substring(1);
      }

      return result;
    }
  }

  /**
   * Parsed attribute data for one ContextKind, filled once by the constructor; callers receive the
   * live maps.
   */
  private static final class Context {
    private final ContextKind kind;

    /**
     * Cache.strong is given a function that answers NONE for every key; every name filed in
     * attributesByKind is also put here, so the engine's lookups find the parsed kind.
     */
    private final Map<String, AttributeKind> attributeKinds = Cache.strong(
        Functions.constant(AttributeKind.NONE));

    /**
     * Keyed only by BOOLEAN, STATIC and DYNAMIC, with a BOOLEAN_STATIC attribute filed under both
     * BOOLEAN and STATIC. Being a HashMultimap, it merges identical name/description pairs and has
     * no set iteration order.
     */
    private final SetMultimap<AttributeKind, Pair<String, String>> attributesByKind = HashMultimap.create();

    /**
     * Maps an attribute name to its (value, description) pairs from the completions file.
     */
    private final Multimap<String, Pair<String, String>> attributeValues = HashMultimap.create();

    Context(
        final ContextKind kind) {
      this.kind = kind;
      initAttributeKinds();
      initAttributeValues();
    }

    Map<String, AttributeKind> attributeKinds() {
      return this.attributeKinds;
    }

    SetMultimap<AttributeKind, Pair<String, String>> attributesByKind() {
      return this.attributesByKind;
    }

    Multimap<String, Pair<String, String>> attributeValues() {
      return this.attributeValues;
    }

    /**
     * Each non-blank line has the form name = kind | description, split at the first '=' and then
     * at the first '|'. For example, "x = static,boolean | text" gives name x, kind BOOLEAN_STATIC
     * and description text. A line without '=' is skipped, a missing description is null, a
     * repeated name keeps its last kind in attributeKinds, and a read failure quietly ends parsing
     * with what was read so far.
     */
    private void initAttributeKinds() {
      try (BufferedReader input = this.kind.attributeNames()) {
        final Pattern split = Pattern.compile("\\s*=\\s*");

        final Pattern subSplit = Pattern.compile("\\s*\\|\\s*");

        for (String line = input.readLine(); line != null; line = input.readLine()) {
          if (StringUtil.isBlank(line)) {
            // squelch
          } else {
            line = line.trim();

            final String[] parts = split.split(line, 2);
            if (parts.length > 1) {
              final String name = parts[0];
              final String[] subParts = subSplit.split(parts[1], 2);

              final AttributeKind kind = AttributeKind.get(subParts[0]);
              final String desc = subParts.length > 1 ? subParts[1] : null;

              final Pair<String, String> pair = Pair.of(name, desc);

              this.attributeKinds.put(name, kind);
              if (kind.isBoolean()) {
                this.attributesByKind.put(AttributeKind.BOOLEAN, pair);
              }

              if (kind.isStatic()) {
                this.attributesByKind.put(AttributeKind.STATIC, pair);
              }

              if (kind.isDynamic()) {
                this.attributesByKind.put(AttributeKind.DYNAMIC, pair);
              }
            }
          }
        }
      } catch (final IOException e) {
        // Squelch
      }
    }

    /**
     * A line not starting with '=' names the current attribute; each following "= value |
     * description" line adds a pair for it, with a null description when no '|' follows. Value
     * lines before any name line are ignored, and a read failure quietly stops parsing.
     */
    private void initAttributeValues() {
      try (BufferedReader input = this.kind.attributeCompletions()) {
        String attributeName = null;
        final Pattern split = Pattern.compile("\\s*\\|\\s*");
        for (String line = input.readLine(); line != null; line = input.readLine()) {
          if (StringUtil.isBlank(line)) {
            // squelch
          } else {
            line = line.trim();

            if (!line.startsWith("=")) {
              attributeName = line;
            } else {
              if (attributeName != null) {
                final String[] parts = split.split(line.substring(1).trim(), 2);
                switch (parts.length) {
                case 0:
                  break;

                case 1:
                  this.attributeValues.put(attributeName, Pair.of(parts[0], null));
                  break;

                default:
                  this.attributeValues.put(attributeName, Pair.of(parts[0], parts[1]));
                  break;
                }
              }
            }
          }
        }
      } catch (final IOException e) {
        // Squelch
      }
    }
  }

}
