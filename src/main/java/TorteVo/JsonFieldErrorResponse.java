package TorteVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/// Extends BaseResponse with parsing of per-field error details from 422 JSON responses.
public class JsonFieldErrorResponse extends BaseResponse {
  @Override
  protected String collectErrorFields() {
    // The base class collects its error fields first, so the per-field list is added on top of
    // them and never replaces them.
    String result = super.collectErrorFields();

    if (hasJsonErrors && reader != null) {
      // The list is cleared on every pass, so calling this more than once does not pile up
      // duplicate pairs.
      fieldErrors.clear();
      collectFieldErrors(reader, "/json", "", fieldErrors);
    }

    return result;
  }

  @Override
  public ProcessingException buildException() {
    // Outside a JSON 422 response, the base class builds the exception unchanged.
    if (!hasJsonErrors) {
      return super.buildException();
    }

    // A JSON 422 body with no non-blank field errors gets the base class's exception.
    if (fieldErrors.isEmpty()) {
      return super.buildException();
    }

    // Top-level envelope message
    final StringBuilder msg = new StringBuilder();
    // Each error text is followed by a space, so two errors "a" and "b" with message "m" give "a b
    // m".
    for (final String[] item : fieldErrors) {
      msg.append(item[1]).append(" ");
    }

    msg.append(message);

    return appendErrors(ErrorUtil.wrap(errorFactory().message(msg.toString())
      .build()), fieldErrors);
  }

  // Constructor
  public JsonFieldErrorResponse(final RequestParams context, final boolean errorParsingEnabled) throws ProcessingException {
    // The empty first argument is passed straight through to the base constructor.
    super("", context);
    this.errorParsingEnabled = errorParsingEnabled;
  }

  // Methods
  @Override
  public void handleResponse(final int statusCode, final Hashtable headers, final String body) {
    // The base handler runs first because httpStatus and contentType are read below only after it
    // has set them.
    super.handleResponse(statusCode, headers, body);

    readBody(body);

    // Field errors are parsed only when the constructor flag is on, the status is exactly 422, and
    // the content type contains "json".
    this.hasJsonErrors = errorParsingEnabled && httpStatus == 422
      && contentType != null
      && contentType.contains("json");

    if (hasJsonErrors) {
      // This option is set only for bodies that will go through field-error parsing.
      reader.setOptions("StringProcessingOptions=3");
    }
  }

  // [CONSTRUCTOR PARAMETERS]
  private final boolean errorParsingEnabled;

  // [FIELDS]
  private final List<String[]> fieldErrors = new ArrayList<>();

  /**
   * This stays false until handleResponse runs, so buildException defers to the base class before
   * then.
   */
  private boolean hasJsonErrors = false;

  /// Iterates over array elements under `path` and collects `[fieldName, errorText]` pairs for items that carry a non-blank `error` sub-field.
  ///
  /// @param reader JSON reader positioned over the current response body
  /// @param path   Array path to iterate
  /// @param prefix Accumulated dot-path prefix; empty at the top level
  /// @param errors Accumulator list; each entry is `{ fullFieldPath, errorText }`
  private static void collectFieldErrors(final JsonDocument reader, final String path, final String prefix, final List<String[]> errors) {
    // A missing path ends the walk quietly, so an empty body or one without a "/json" root adds
    // nothing.
    if (!reader.hasPath(path)) {
      return;
    }

    reader.moveTo(path);
    final int itemCount = reader.childCount();

    // Children are numbered from 1 up to the count, so the last one is at "/[itemCount]".
    for (int i = 1; i <= itemCount; i++) {
      final String basePath = path + "/[" + i + "]";

      if (!reader.hasPath(basePath)) {
        continue;
      }

      reader.moveTo(basePath);
      final String fieldName = reader.currentName();

      // Skip empty and metadata keys
      if (PlatformUtil.isBlank(fieldName) || fieldName.equals("error") || fieldName.equals("_links") || fieldName.equals("rowNumber")) {
        continue;
      }

      final int fieldValueType = reader.valueType();

      // Value type 0 is treated as an object whose "error" child holds the message, and type 1 as
      // an array of rows; other types are ignored.
      if (fieldValueType == 0) {
        // Object field: read its error sub-field
        final String errorPath = basePath + "/error";

        if (reader.hasPath(errorPath)) {
          reader.moveTo(errorPath);
          final String err = reader.getValue();

          if (!PlatformUtil.isBlank(err)) {
            errors.add(new String[] {
              prefix + fieldName, err
            });
          }
        }
      } else if (fieldValueType == 1) {
        // Array field: recurse into each indexed child
        int subIndex = 1;

        // This loop has no count and stops at the first missing index, so a gap in the numbering
        // hides every row after it.
        while (true) {
          final String subPath = basePath + "/[" + subIndex + "]";

          if (!reader.hasPath(subPath)) {
            break;
          }

          // The prefix grows with each nested level, so row 2 of "lines" holding field "qty" is
          // reported as "lines[2].qty".
          collectFieldErrors(reader, subPath, prefix + fieldName + "[" + subIndex + "].", errors);
          subIndex++;
        }
      }
    }
  }

  /// Appends all field errors to the exception as details.
  private static ApiException appendErrors(ApiException error, final List<String[]> fieldErrors) {
    if (fieldErrors == null || fieldErrors.isEmpty()) {
      return error;
    }

    // The message is saved before the details are added and is then set again and added as the
    // last detail.
    final String message = error.getMessage();

    for (final String[] item : fieldErrors) {
      // Each field error becomes one detail formatted as "name: text", with the name and text also
      // stored as separate keys.
      ApiException.addDetail(error, new ErrorDetail.Builder()
        .format("{0}: {1}", item[0], item[1])
        .put("field.name", item[0])
        .put("field.error", item[1])
        .source(ErrorSource.DATA_SOURCE)
        .build());
    }

    error.setMessage(message);
    ApiException.addDetail(error, new ErrorDetail.Builder()
      .message(message)
      .source(ErrorSource.DATA_SOURCE)
      .build());

    return error;
  }
}
