// Word picking for the lesson and dictionary pages: the selected text, or else the word tapped, goes to the
// app's TextSelection bridge.
document.addEventListener('click', function (event) {
    var text = window.getSelection ? String(window.getSelection()) : '';
    if (!text && document.caretRangeFromPoint) {
        var range = document.caretRangeFromPoint(event.clientX, event.clientY);
        if (range && range.startContainer.nodeType === 3) {
            var data = range.startContainer.data, start = range.startOffset, end = start;
            while (start > 0 && /\w/.test(data.charAt(start - 1))) start--;
            while (end < data.length && /\w/.test(data.charAt(end))) end++;
            text = data.substring(start, end);
        }
    }
    if (text && window.TextSelection) window.TextSelection.selectionChanged(text);
});
