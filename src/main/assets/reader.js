// Page functions of the reading screen. MyWebView and MainActivity call them with loadUrl, and
// they answer through the "reader" interface that MyWebView registers.

// A tap at page point (x, y): a note icon reports reader.onClickImg(id, src), a verse reports
// reader.onClickVerse(id, text).
function handleClick(x, y) {
    var el = document.elementFromPoint(x, y);
    while (el && el !== document.body) {
        if (el.tagName === 'IMG' && el.id.indexOf('img_') === 0) {
            reader.onClickImg(el.id, el.getAttribute('src'));
            return;
        }
        if (el.tagName === 'DIV' && el.id.indexOf('verse_') === 0) {
            reader.onClickVerse(el.id, el.textContent);
            return;
        }
        el = el.parentNode;
    }
}

function setClass(id, cls) {
    var el = document.getElementById(id);
    if (el) el.className = cls;
}

function selectVerse(id) {
    setClass(id, 'selectedVerse');
}

// cls is the class the verse goes back to: "verse", or "nverse" when it has a note.
function deselectVerse(id, cls) {
    setClass(id, cls);
}

function noteVerse(id) {
    setClass(id, 'nverse');
}

function deleVerse(id) {
    setClass(id, 'verse');
}

// Marks the verse text after its number with the colour, as the chapter loader draws a mark, or
// takes the mark away when the verse has one.
function markVerse(id, colour) {
    var el = document.getElementById(id);
    if (!el) return;
    var spans = el.getElementsByTagName('span');
    for (var i = 0; i < spans.length; i++) {
        if (spans[i].className !== 'vn' && spans[i].style.background) {
            var mark = spans[i];
            while (mark.firstChild) mark.parentNode.insertBefore(mark.firstChild, mark);
            mark.parentNode.removeChild(mark);
            return;
        }
    }
    var number = el.getElementsByClassName('vn')[0];
    var span = document.createElement('span');
    span.style.background = colour;
    while (number && number.nextSibling) span.appendChild(number.nextSibling);
    el.appendChild(span);
}

function getVerseText(id, i) {
    var el = document.getElementById(id);
    reader.onGetVerseText(el ? el.textContent.trim() : '', i);
}

function scrollToElement(id) {
    var el = document.getElementById(id);
    if (el) window.scrollTo(0, el.offsetTop);
}
